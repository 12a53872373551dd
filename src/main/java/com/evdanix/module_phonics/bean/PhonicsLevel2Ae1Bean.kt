package com.evdanix.module_phonics.bean

/**
 * The data of the level-2 a_e learning page 1 (Flutter PhonicsL2AE1), read from naturalSpell.json.
 */
class PhonicsLevel2Ae1Bean : PhonicsResourceData()
