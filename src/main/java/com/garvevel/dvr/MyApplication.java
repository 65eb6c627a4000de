/*
 * Application entry that keeps a static reference to itself. It initializes CCKit with a local
 * directory name and photo and movie names derived from it, and then starts AppInitializer.
 * LanguageUtil's language is applied to the base context and again on each configuration change.
 */
package com.garvevel.dvr;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.garvevel.cckit.CCKit;
import com.garvevel.util.AppLog;
import com.garvevel.util.LanguageUtil;
import com.garvevel.utils.AppInitializer;
import com.summitech.avdeo.R;

public class MyApplication extends Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The null and "bin" arguments follow the three directory names built from the same string
        // resource.
        CCKit.init(this,
                getString(R.string.app_local_dir),
                getString(R.string.app_local_dir) + " PHOTO",
                getString(R.string.app_local_dir) + " MOVIE",
                null, "bin");
        AppInitializer.getInstance().init(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.applyLanguage(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        AppLog.debug("Language -----", "configLanguage");

        // The wrapped context from LanguageUtil replaces the base context, so resources resolve in
        // the chosen language from the start.
        super.attachBaseContext(LanguageUtil.applyLanguage(base));

        AppLog.error("Language -----", "attachBaseContext");
    }

}
