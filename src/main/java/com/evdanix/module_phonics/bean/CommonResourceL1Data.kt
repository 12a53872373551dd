/*
 * PhonicsBaseActivity hands this class out through getMCommonResourceL1Data by casting the level's
 * loaded common resource, so that call succeeds only when the loaded resource is this class. It
 * adds its own path fields to the inherited score bands and shared sounds.
 */
package com.evdanix.module_phonics.bean

/**
 * The level 1 common resource: the guide and waiting prompts of the letter and word games.
 */
@SearchParentField
class CommonResourceL1Data : CommonResourceData() {
    @JvmField @AdditionalLocalPath var letterNameLearnGuideUrl: String = ""
    @JvmField @AdditionalLocalPath var letterPhoneticLearnGuideUrl: String = ""
    @JvmField @AdditionalLocalPath var letterSoundLearnWaitUrl: String = ""
    @JvmField @AdditionalLocalPath var letterPhoneticLearnWaitUrl: String = ""
    @JvmField @AdditionalLocalPath var letterNamePlayGuideUrl: String = ""
    @JvmField @AdditionalLocalPath var letterNamePlayWaitUrl: String = ""
    @JvmField @AdditionalLocalPath var wordLearnGuideUrl: String = ""
    @JvmField @AdditionalLocalPath var guideAudioChineseUrl: String = ""
    @JvmField @AdditionalLocalPath var guideAudioEnglishUrl: String = ""
    @JvmField @AdditionalLocalPath var cartoonPracticeGuideUrl: String = ""
    @JvmField @AdditionalLocalPath var cartoonSpellGuideUrl: String = ""
    @JvmField @AdditionalLocalPath var cartoonLearnGuideUrl: String = ""
}
