package com.evdanix.module_phonics.picture_park.view

/**
 * The monster animations of the play (Lottie files under assets).
 */
enum class BarrelHitConfig(val animation: LottieConfig) {
    STAND(LottieConfig("phs_picture_park_play/monster_stand.json", "phs_picture_park_play/images")),
    HIT_MONSTER(LottieConfig("phs_picture_park_play/monster_hit.json", "phs_picture_park_play/images"));

    class LottieConfig(val path: String, val imageFolder: String)
}
