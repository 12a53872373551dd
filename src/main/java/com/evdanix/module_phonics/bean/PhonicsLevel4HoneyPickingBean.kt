package com.evdanix.module_phonics.bean

/**
 * The data of the honey picking game (Flutter PhonicsL4HonyPicking), read from naturalSpell.json.
 */
class PhonicsLevel4HoneyPickingBean : PhonicsResourceData()
