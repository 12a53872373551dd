/*
 * Marks a list field whose object elements addLocalPath processes recursively.
 */
package com.evdanix.module_phonics.bean

@Target(AnnotationTarget.FIELD)
annotation class ListAdditionalLocalPath
