package com.evdanix.module_phonics.bean

/**
 * The data of the washing and drying clothes games (Flutter PhonicsL3WashClothes, PhonicsL3DryingClothes): three right words a cloth, read from naturalSpell.json.
 */
class PhonicsLevel3ClothBean : PhonicsResourceData() {
    val naturalSpellWordCommonDtos: List<Cloth> = ArrayList()

    class Cloth(val correctWord: String = "", val correctWord2: String = "", val correctWord3: String = "")
}
