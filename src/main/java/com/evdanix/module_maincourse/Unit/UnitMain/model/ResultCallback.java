/*
 * Callback that receives the Result wrapper of a finished unit request.
 */
package com.evdanix.module_maincourse.Unit.UnitMain.model;

import com.evdanix.module_library.retrofit.Result;

public interface ResultCallback<T> {
    void result(Result<T> tResult);
}
