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

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

import java.util.List;

/**
 * desc：单元游戏 ApiService
 */
public interface PlayApi {

    /**
     * 获取初始化数据
     */
    @POST("/api/starkid/unitPlay/v2/getUnitPlay")
    @FormUrlEncoded
    Observable<Result<PlayInitBean>> getPlayInit(@Field("unitId") String unitId);

    /**
     * 获取宝箱信息
     */
    @POST("/api/starkid/unitPlay/v2/getUnitTreasureChest")
    @FormUrlEncoded
    Observable<Result<TreasureBean>> getTreasureChest(@Field("unitId") String unitId);

    /**
     * 获取配音信息
     */
    @POST("/api/starkid/unitPlay/v2/getDubbingInfo")
    @FormUrlEncoded
    Observable<Result<DubDetailBean>> getDubbingDetail(@Field("unitPlayDubbingId") int dubId);

    /**
     * 获取宝箱拼图信息
     */
    @POST("/api/starkid/unitPlay/v2/getPlayOpenTreasureChest")
    @FormUrlEncoded
    Observable<Result<PuzzlePicBean>> getTreasurePuzzle(@Field("level") int level);

    /**
     * 保存宝箱答题结果
     */
    @POST("/api/starkid/unitPlay/v2/saveUnitTreasureChest")
    @FormUrlEncoded
    Observable<Result<PuzzlePicBean>> saveTreasureChest(@Field("unitId")int unitId, @Field("detail")
            String detail, @Field("starNum") int starNum, @Field("isExperienceClass") Integer isExperienceClass);

    /**
     * 提交练习答题结果
     */
    @POST("/api/starkid/level/play/answer")
    @FormUrlEncoded
    Observable<Result<PracticeResultBean>> submitPracticeAnswer(@Field("unitPlayId")int unitPlayId, @Field("wrong")
            int wrong, @Field("winBaboo") int baboo, @Field("detail") String detail, @Field("isExperienceClass") Integer isExperienceClass);

    /**
     * 保存配音录像
     */
    @POST("/api/starkid/unitPlay/v2/saveRecordVideo")
    @FormUrlEncoded
    Observable<Result<SaveRecordSuccBean>> saveDubbingRecord(@Field("unitPlayDubbingId")int unitPlayDubbingId, @Field("recordVideo") String url, @Field("isExperienceClass") int isExperienceClass);

    /**
     * 获取配音列表
     */
    @POST("/api/starkid/unitPlay/v2/getUnitPlayDubbing")
    @FormUrlEncoded
    Observable<Result<List<DubListItemBean>>> getDubbingList(@Field("unitId") int unitId);

    /**
     * 获取COS上传凭证
     */
    @POST("/api/starkid/unitPlay/v2/getCOSCredentials")
    @FormUrlEncoded
    Observable<Result<COSCredentialBean>> getCosCredentials(@Field("unitPlayDubbingId") int unitPlayDubbingId);

    /**
     * 获取开宝箱拼图状态
     */
    @POST("/api/starkid/unitPlay/v2/getUnitPlayOpenTreasureChest")
    @FormUrlEncoded
    Observable<Result<PuzzleState>> getUnitOpenTreasureState(@Field("unitId") int unitId);
}
