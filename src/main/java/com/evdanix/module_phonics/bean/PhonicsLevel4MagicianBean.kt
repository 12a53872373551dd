package com.evdanix.module_phonics.bean

/**
 * The data of the magician game (Flutter PhonicsLevel4Magician), read from naturalSpell.json.
 */
class PhonicsLevel4MagicianBean : PhonicsResourceData()
