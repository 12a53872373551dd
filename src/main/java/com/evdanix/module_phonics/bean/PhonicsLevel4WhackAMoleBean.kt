package com.evdanix.module_phonics.bean

/**
 * The data of the whack-a-mole game (Flutter PhonicsLevel4WhackAMole), read from naturalSpell.json.
 */
class PhonicsLevel4WhackAMoleBean : PhonicsResourceData()
