/*
 * Drives the parent center home screen: init captures the context as the ParentCenterView, and the
 * load methods fetch from ParentApi and push results to that view. loadHomeData chains the study
 * situation and unread message count requests in one factory call with a single error handler.
 * loadTeacherContact fetches the teacher contact on its own. init must run before either load
 * method, because the view field is null until then.
 */
package com.evdanix.module_user.parentcenter.contract;

import android.content.Context;

import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_user.parentcenter.Bean.MessageCount;
import com.evdanix.module_user.parentcenter.Bean.StudyDetailBean;
import com.evdanix.module_user.parentcenter.Bean.TeacherContactBean;
import com.evdanix.module_user.parentcenter.contract2.ParentCenterView;
import com.evdanix.module_user.parentcenter.eyeprotect.ParentApi;

import io.reactivex.functions.Consumer;

public class ParentCenterPresenter extends RetrofitModel<ParentApi> {

    private ParentCenterView view;

    @Override
    public void init(Context context) {
        super.init(context);
        // The context itself must implement ParentCenterView; any other context makes this cast
        // throw ClassCastException.
        view = (ParentCenterView) context;
    }

    @Override
    protected Class<ParentApi> createServiceClass() {
        return ParentApi.class;
    }

    public void loadHomeData() {
        requestFactory.add(service.getStudySituation(), new Consumer<Result<StudyDetailBean>>() {
            @Override
            public void accept(Result<StudyDetailBean> res) {
                // The study detail is forwarded even when null, unlike the message count below,
                // which is skipped when absent.
                view.showStudyDetail(res.getData());
            }
        }).add(service.getUnreadMessagesCount(), new Consumer<Result<MessageCount>>() {
            @Override
            public void accept(Result<MessageCount> res) {
                if (res.getData() != null)
                    view.showMessageCount(res.getData());
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError netError) {
            }
        });
    }

    public void loadTeacherContact() {
        requestFactory.add(service.getTeacherWechat(), new Consumer<Result<TeacherContactBean>>() {
            @Override
            public void accept(Result<TeacherContactBean> res) {
                view.showTeacherContact(res.getData());
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError netError) {
            }
        });
    }
}
