package com.evdanix.module_phonics.base;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_phonics.bean.UserVoice;
import com.evdanix.module_phonics.entrance.bean.CardInfoListDto;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The phonics calls the game screens share: the study result of a finished game and the word
 * cards collected.
 */
public interface PhonicsApiService {

    /**
     * The result of a finished game; the server keeps the best starNum of the resource unitId.
     */
    @FormUrlEncoded
    @POST("/api/starkid/naturalSpell/submitStudyInfo")
    Observable<Result<Integer>> submitStudyInfo(@Field("unitId") int unitId,
                                                @Field("studyTime") int studyTime,
                                                @Field("openNum") int openNum,
                                                @Field("starNum") int starNum,
                                                @Field("mark") int mark,
                                                @Field("writeInterruptNum") int writeInterruptNum,
                                                @Field("voices") String voices);

    /**
     * Adds the cards (ids joined by ",") to the card bag.
     */
    @FormUrlEncoded
    @POST("/api/starkid/naturalSpell/cardInfo")
    Observable<Result<Object>> cardInfo(@Field("cardIds") String cardIds);

    /**
     * The cards collected in one level.
     */
    @FormUrlEncoded
    @POST("/api/starkid/naturalSpell/getCardList")
    Observable<Result<List<CardInfoListDto>>> getCardList(@Field("level") int level);

    /**
     * The recordings the child uploaded for the picture book read unitId (sent with submitStudyInfo's voices).
     */
    @FormUrlEncoded
    @POST("/api/starkid/naturalSpell/getUserVoices")
    Observable<Result<List<UserVoice>>> getUserVoices(@Field("unitId") int unitId);
}
