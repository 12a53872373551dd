package com.evdanix.module_phonics.bean

/**
 * The data of the level-4 learn page (Flutter PhonicsLevel4LearnPage), read from naturalSpell.json.
 */
class PhonicsLevel4LearnBean : PhonicsResourceData()
