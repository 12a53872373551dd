package com.evdanix.module_maincourse.hand_puppets_show.api;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsShowData;

import d.b.o;

import io.a.m;

import java.util.List;

/**
 * Series list endpoint; the response wraps a list of HandPuppetsShowData in Result.
 */
public interface HandPuppetsApi {
    @o(a = "/handPuppets/getHandPuppetsSeries")
    m<Result<List<HandPuppetsShowData>>> getHandPuppetsSeries();
}
