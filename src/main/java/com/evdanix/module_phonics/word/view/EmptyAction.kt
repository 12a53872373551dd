/*
 * A singleton no-op callback that returns Unit, for places that need a () -> Unit but have nothing
 * to do.
 */
package com.evdanix.module_phonics.word.view

object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
