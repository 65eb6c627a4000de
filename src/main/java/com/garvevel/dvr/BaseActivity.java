package com.garvevel.dvr;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;

import com.garvevel.util.AppLog;
import com.garvevel.util.LanguageUtil;
import com.summitech.avdeo.R;

/**
 * Base for localized activities: each one is attached to a context carrying the saved language and
 * re-applies that language on every resume.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        AppLog.log("Language -----","BaseActivity");
        // Check if the saved language is a supported one
        if (LanguageUtil.isSupportedLanguage(LanguageUtil.getSavedLanguage(newBase))) {
            Context context = LanguageUtil.applySavedLanguage(newBase);
            Configuration appConfig = context.getResources().getConfiguration();

            // Create a ContextThemeWrapper with the correct theme and keep the configuration from the saved context
            super.attachBaseContext(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_NoActionBar) {
                @Override
                public void applyOverrideConfiguration(Configuration override) {
                    // Null means there is no override to merge, so it is passed straight to the
                    // superclass.
                    if (override != null) {
                        // Keep the language configuration of the localized context
                        override.setTo(appConfig);
                    }
                    // The wrapped context would otherwise lose the saved locale when AppCompat
                    // applies its own configuration override.
                    super.applyOverrideConfiguration(override);
                }
            });
        } else {
            // Otherwise use the base context unchanged
            super.attachBaseContext(newBase);
        }
        AppLog.log("Language -----","attachBaseContext");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-apply the language preference on resume
        LanguageUtil.applyLanguage(this);
    }
}
