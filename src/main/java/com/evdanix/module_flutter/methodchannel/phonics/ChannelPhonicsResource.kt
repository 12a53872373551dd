package com.evdanix.module_flutter.methodchannel.phonics

import com.evdanix.module_phonics.bean.CommonResourceData
import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * What a phonics Flutter page gets for its resource request, as JSON: the level's common resource
 * and the game's own data.
 */
class ChannelPhonicsResource(val commonResourceData: CommonResourceData, val phonicsResourceData: PhonicsResourceData)
