/*
 * Registers with the shared application startup hook through ApplicationSpi; at init it only
 * writes an info log under tag "DEV".
 */
package com.evdanix.module_maincourse.base;

import android.app.Application;
import android.util.Log;

import com.evdanix.module_library.application.ApplicationSpi;

public class MainCourseApplication implements ApplicationSpi {
    @Override
    public void applicationInit(Application application) {
        Log.i("DEV","MainCourseApplication");
    }
}
