package com.evdanix.module_maincourse.kidsPlay.api;

import com.evdanix.module_library.bean.COSCredentialBean;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.kidsPlay.bean.DubDetailBean;
import com.evdanix.module_maincourse.kidsPlay.bean.DubListItemBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PlayInitBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PracticeResultBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PuzzlePicBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PuzzleState;
import com.evdanix.module_maincourse.kidsPlay.bean.SaveRecordSuccBean;
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureBean;

import d.b.c_2;
import d.b.e;
import d.b.o;

import io.a.m;

import java.util.List;

/**
 * desc：单元游戏 ApiService
 */
public interface PlayApi {

    /**
     * 获取初始化数据
     */
    @o(a = "/api/starkid/unitPlay/v2/getUnitPlay")
    @e
    m<Result<PlayInitBean>> getPlayInit(@c_2(a = "unitId") String unitId);

    /**
     * 获取宝箱信息
     */
    @o(a = "/api/starkid/unitPlay/v2/getUnitTreasureChest")
    @e
    m<Result<TreasureBean>> getTreasureChest(@c_2(a = "unitId") String unitId);

    /**
     * 获取配音信息
     */
    @o(a = "/api/starkid/unitPlay/v2/getDubbingInfo")
    @e
    m<Result<DubDetailBean>> getDubbingDetail(@c_2(a = "unitPlayDubbingId") int dubId);

    /**
     * 获取宝箱拼图信息
     */
    @o(a = "/api/starkid/unitPlay/v2/getPlayOpenTreasureChest")
    @e
    m<Result<PuzzlePicBean>> getTreasurePuzzle(@c_2(a = "level") int level);

    /**
     * 保存宝箱答题结果
     */
    @o(a = "/api/starkid/unitPlay/v2/saveUnitTreasureChest")
    @e
    m<Result<PuzzlePicBean>> saveTreasureChest(@c_2(a = "unitId")int unitId, @c_2(a = "detail")
            String detail, @c_2(a = "starNum") int starNum, @c_2(a = "isExperienceClass") Integer isExperienceClass);

    /**
     * 提交练习答题结果
     */
    @o(a = "/api/starkid/level/play/answer")
    @e
    m<Result<PracticeResultBean>> submitPracticeAnswer(@c_2(a = "unitPlayId")int unitPlayId, @c_2(a = "wrong")
            int wrong, @c_2(a = "winBaboo") int baboo, @c_2(a = "detail") String detail, @c_2(a =
            "isExperienceClass") Integer isExperienceClass);

    /**
     * 保存配音录像
     */
    @o(a = "/api/starkid/unitPlay/v2/saveRecordVideo")
    @e
    m<Result<SaveRecordSuccBean>> saveDubbingRecord(@c_2(a = "unitPlayDubbingId")int unitPlayDubbingId, @c_2(a =
            "recordVideo") String url, @c_2(a = "isExperienceClass") int isExperienceClass);

    /**
     * 获取配音列表
     */
    @o(a = "/api/starkid/unitPlay/v2/getUnitPlayDubbing")
    @e
    m<Result<List<DubListItemBean>>> getDubbingList(@c_2(a = "unitId") int unitId);

    /**
     * 获取COS上传凭证
     */
    @o(a = "/api/starkid/unitPlay/v2/getCOSCredentials")
    @e
    m<Result<COSCredentialBean>> getCosCredentials(@c_2(a = "unitPlayDubbingId") int unitPlayDubbingId);

    /**
     * 获取开宝箱拼图状态
     */
    @o(a = "/api/starkid/unitPlay/v2/getUnitPlayOpenTreasureChest")
    @e
    m<Result<PuzzleState>> getUnitOpenTreasureState(@c_2(a = "unitId") int unitId);
}
