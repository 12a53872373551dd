package com.evdanix.module_phonics.bean

/**
 * The data of the level-2 a_e learning page 2 (Flutter PhonicsL2AE2), read from naturalSpell.json.
 */
class PhonicsLevel2Ae2Bean : PhonicsResourceData()
