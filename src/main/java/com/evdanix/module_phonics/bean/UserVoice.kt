package com.evdanix.module_phonics.bean

import java.io.File

/**
 * A sentence the child read in the picture book and the cloud path of its recording; absoluteUrl
 * (the signed url) and localFile (the downloaded copy) are filled when it is played back.
 */
class UserVoice(val sentence: String?, val voiceUrl: String?, var absoluteUrl: String?, var localFile: File?)
