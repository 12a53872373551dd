package com.evdanix.module_phonics.base

import com.evdanix.module_phonics.bean.PhonicsResourceData

/**
 * Which planet resource a game screen plays: from is the "plate,star" key the planet content
 * screen stored the resources under, content and template pick the resource, clazz is the bean
 * its naturalSpell.json is read into.
 */
class PhonicsResourceInfo(
    val from: String,
    val content: Int,
    val template: String,
    val clazz: Class<out PhonicsResourceData>
)
