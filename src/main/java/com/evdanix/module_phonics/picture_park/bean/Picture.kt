package com.evdanix.module_phonics.picture_park.bean

/**
 * One page of the picture book read in the picture park: its image and its sentence.
 */
class Picture(var img: String = "", val completeSentences: CompleteSentence = CompleteSentence())

/**
 * The sentence of a page: its text, the narration (sentenceVoice), the child's recording of it
 * (recordVoice, a local file) and the recording downloaded for playback (playBackVoice).
 */
class CompleteSentence(val content: String = "", var sentenceVoice: String = "",
                       var recordVoice: String = "", var playBackVoice: String = "")
