package com.evdanix.module_phonics.picture_park.view


class StageCompleteHandler(private val activity: PictureParkLearnActivity) : (Int) -> Unit {

    override fun invoke(score: Int) {
        activity.showPlayScoreSettlementDialog(score, {
            // Only level 1 and level 2 start a practice page. Any other level leaves this callback
            // without opening anything.
            when (activity.getLevel()) {
                // 如果是等级1，则启动一级练习页
                1 -> {
                    PictureParkPracticeActivity.skipTo(activity, activity.getFrom(), activity.getLevel())
                }
                // 如果是等级2，则启动二级练习页
                2 -> {
                    TODO()
                }
            }
        })
    }
}
