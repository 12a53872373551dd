/*
 * Makes the activity clickable again and re-prompts the word choice by calling
 * promptWordChoiceStatic with no argument.
 */
package com.evdanix.module_phonics.word.view

class ReplayAction(private val activity: WordPlayCollectActivity) : () -> Unit {
    override fun invoke() {
        activity.setClickable(true)
        activity.promptWordChoiceStatic()
    }
}
