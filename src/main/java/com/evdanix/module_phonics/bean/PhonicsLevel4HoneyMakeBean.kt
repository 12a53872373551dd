package com.evdanix.module_phonics.bean

/**
 * The data of the honey making game (Flutter PhonicsLevel4HoneyMakePage): the right words of each round, read from naturalSpell.json.
 */
class PhonicsLevel4HoneyMakeBean : PhonicsResourceData() {
    val naturalSpellWordCommonDtos: List<Round> = ArrayList()

    class Round(val correctWords: List<CorrectWord> = ArrayList())

    class CorrectWord(val correctWord: String = "")
}
