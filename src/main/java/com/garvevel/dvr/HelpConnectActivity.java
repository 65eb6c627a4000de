/*
 * Shows connection help from its layout; the toolbar's left button calls onBackPressed, so tapping
 * it behaves the same as the system back key.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.widget.ImageButton;

import com.summitech.avdeo.R;

public class HelpConnectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_help_connect);


        ImageButton backBtn = findViewById(R.id.left_btn);
        backBtn.setOnClickListener(v -> HelpConnectActivity.this.onBackPressed());



    }


}
