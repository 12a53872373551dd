/*
 * Another singleton no-op callback, whose invoke body is empty and returns Unit implicitly.
 */
package com.evdanix.module_phonics.word.view

object EmptyTaskAction : () -> Unit {
    override fun invoke() {
    }
}
