/*
 * A one-method hook that hands the Application to an implementer for setup.
 */
package com.evdanix.module_library.application;

import android.app.Application;

public interface ApplicationSpi {
    void applicationInit(Application application);
}
