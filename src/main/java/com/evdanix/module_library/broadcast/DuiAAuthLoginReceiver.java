/*
 * Turns a login broadcast into a one-shot callback. When a result is pending, onReceive fetches
 * the user info for the intent's "type" extra (default 0), serializes it with Gson and reports
 * success with the JSON or reports failure. setCallback and setPendingResult(true) must both run
 * before the broadcast arrives.
 */
package com.evdanix.module_library.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cc.com.duiaauth.duiaauthlogin.DuiaLoginInfoUtils;
import cc.com.duiaauth.duiaauthlogin.DuiaUserInfoEntity;

import com.google.gson.Gson;

public class DuiAAuthLoginReceiver extends BroadcastReceiver {
    private LoginCallback callback;
    private boolean pendingResult;
    private Gson gson=new Gson();
    @Override
    public void onReceive(Context context, Intent intent) {
        DuiaUserInfoEntity duiaUserInfoEntity = DuiaLoginInfoUtils.getSingleton().getDuiaUserInfo(context, intent.getIntExtra("type", 0));
        String json = gson.toJson(duiaUserInfoEntity);
        // Broadcasts that arrive while nothing is pending are ignored. The flag is cleared after
        // dispatch, so each setPendingResult(true) yields at most one callback.
        if (pendingResult){
            if (duiaUserInfoEntity != null && !TextUtils.isEmpty(json)){
                callback.onSuccess(json);
            }else {
                callback.onFailure();
            }
            pendingResult=false;
        }
    }
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void setPendingResult(boolean pendingResult) {
        this.pendingResult = pendingResult;
    }

    public interface LoginCallback{
        void onSuccess(String json);
        void onFailure();
    }
}
