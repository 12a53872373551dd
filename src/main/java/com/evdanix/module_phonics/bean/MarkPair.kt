package com.evdanix.module_phonics.bean

/**
 * One score band of a common resource: a score of at least mark gives result (the words or audio
 * shown for it) and, in markStar, star stars.
 */
class MarkPair(val mark: Int = 0, val result: String = "", val star: Int = 0)
