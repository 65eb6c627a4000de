/*
 * Shows a static introduction page from its layout under a localized toolbar title; onBackKeyPress
 * takes a View and is public, the form Android needs for a layout onClick handler, and only
 * finishes the page.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.summitech.avdeo.R;

public class FunctionActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_function);

            ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.function_introduction));
        }

        public void onBackKeyPress(View view) {
            finish();
        }
    }
