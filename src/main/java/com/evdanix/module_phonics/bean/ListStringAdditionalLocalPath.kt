/*
 * Marks a mutable string list field whose entries get the local path prefixed in place.
 */
package com.evdanix.module_phonics.bean

@Target(AnnotationTarget.FIELD)
annotation class ListStringAdditionalLocalPath
