package com.evdanix.module_maincourse.hand_puppets_show.ui.constract

import com.evdanix.module_maincourse.hand_puppets_show.ui.contract.HandPuppetsVideoCallback

/**
 * The puppet-show player screen: it is told the episode's video (initVideo).
 */
interface EnjoyHandPuppetsShowIView : HandPuppetsVideoCallback
