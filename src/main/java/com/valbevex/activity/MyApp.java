/*
 * Application subclass that runs BleApplication's own setup and then, only in non-debuggable
 * builds detected through FLAG_DEBUGGABLE, configures RallaTraUtil's protocol with fixed
 * arguments.
 */
package com.valbevex.activity;

import android.content.pm.ApplicationInfo;

import rallatra.topband.lib_ble.BleApplication;
import rallatra.topband.lib_ble.utils.RallaTraUtil;

public class MyApp extends BleApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // 非 debug 版本时配置协议类型
        if (!debug) {
            RallaTraUtil.configProtocol(65, 11);
        }
    }
}
