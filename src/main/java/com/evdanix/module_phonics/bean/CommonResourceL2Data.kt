package com.evdanix.module_phonics.bean

/**
 * The common resource of levels 2 to 4.
 */
@SearchParentField
class CommonResourceL2Data : CommonResourceData() {
    @JvmField @AdditionalLocalPath var spellPractiseUrl: String = ""
    @JvmField @AdditionalLocalPath var spellLearnUrl: String = ""
}
