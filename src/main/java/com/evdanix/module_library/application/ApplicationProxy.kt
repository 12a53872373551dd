package com.evdanix.module_library.application

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.evdanix.module_library.config.ApiCredentials
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.ServiceLoader

/**
 * Holds the Application for the library's code and runs the module initializers
 * ([ApplicationSpi], listed in META-INF/services) once the user has agreed to the privacy terms.
 */
class ApplicationProxy private constructor() {

    private var iwxapi: IWXAPI? = null

    fun onCreate(application: Application) {
        appInstance = application
    }

    fun getSp(name: String): SharedPreferences = appInstance.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getIWXAPI(): IWXAPI = iwxapi ?: WXAPIFactory.createWXAPI(appInstance, ApiCredentials.wechatAppId, false).also {
        iwxapi = it
    }

    /**
     * The setup that waits for privacy consent: WeChat registration and every module initializer.
     */
    fun initialization() {
        getIWXAPI().registerApp(ApiCredentials.wechatAppId)
        ServiceLoader.load(ApplicationSpi::class.java, ApplicationSpi::class.java.classLoader)
            .forEach { it.applicationInit(appInstance) }
    }

    companion object {
        private val instance = ApplicationProxy()

        @JvmStatic
        lateinit var appInstance: Application
            private set

        @JvmStatic
        fun getInstance(): ApplicationProxy = instance
    }
}
