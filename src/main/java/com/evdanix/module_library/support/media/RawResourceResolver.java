/*
 * Looks up a res/raw resource id by file name in the app's package; unknown names yield 0.
 */
package com.evdanix.module_library.support.media;

import android.content.Context;

/**
 * 通过名称获取res/raw目录下的音频文件资源id
 */
public class RawResourceResolver {
    public int getRawResourceId(Context context,String filename)
    {
        return context.getResources().getIdentifier(filename,"raw",context.getPackageName());
    }
}
