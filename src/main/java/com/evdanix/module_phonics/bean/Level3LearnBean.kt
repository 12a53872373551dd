package com.evdanix.module_phonics.bean

/**
 * The data of the level-3 learn page (Flutter PhonicsLevel3LearnPage), read from naturalSpell.json.
 */
class Level3LearnBean : PhonicsResourceData()
