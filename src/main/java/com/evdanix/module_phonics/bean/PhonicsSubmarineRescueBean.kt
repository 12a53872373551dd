package com.evdanix.module_phonics.bean

/**
 * The data of the submarine rescue game (Flutter PhonicsL3SubmarineRescue), read from naturalSpell.json.
 */
class PhonicsSubmarineRescueBean : PhonicsResourceData()
