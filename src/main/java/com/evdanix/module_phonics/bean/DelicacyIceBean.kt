package com.evdanix.module_phonics.bean

/**
 * The data of the delicious ice ball game (Flutter PhonicsLevel2DeliciousICEPage): cups of words, read from naturalSpell.json.
 */
class DelicacyIceBean : PhonicsResourceData() {
    val naturalSpellIceDtos: List<Ice> = ArrayList()

    class Ice(val naturalSpellWordCommonDtos: List<Word> = ArrayList())

    class Word(val word: String = "")
}
