package com.evdanix.module_phonics.entrance.bean

/**
 * A collected word card: the word, the letters (plate) it was learnt with, its picture and, for
 * level 4, the index the word is split at.
 */
class CardInfoListDto(
    val id: Int = 0,
    val plate: String = "",
    val word: String = "",
    val jumpWord: Int = 0,
    val imgUrl: String = ""
)
