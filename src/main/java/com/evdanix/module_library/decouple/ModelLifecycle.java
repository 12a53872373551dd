/*
 * APresenter calls init once from onCreate, after setting the content view.
 */
package com.evdanix.module_library.decouple;

import android.content.Context;

/**
 * Model层需要实现此接口，页面创建时会调用init()方法
 */

public interface ModelLifecycle {
    void init(Context context);
}
