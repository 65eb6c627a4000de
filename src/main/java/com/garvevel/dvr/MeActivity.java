/*
 * Me page: a toolbar with a back button, a tab row, and settings, help and about rows. The dash
 * cam tab and the album tab finish with result codes 1 and 2, which MainActivity turns into
 * navigation, while back and home finish with no result. The three rows open their screens on top
 * of this one.
 */
package com.garvevel.dvr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvevel.util.AppLog;
import com.summitech.avdeo.R;

public class MeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        AppLog.info("MeActivity onCreate");
        ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.me));
        ImageButton imageButton = findViewById(R.id.left_btn);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_home)).setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_dash_cam)).setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_album)).setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_me)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.layout_common_setting)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.layout_help)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.layout_about)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A click on txt_me matches no case, so it leaves the page as it is.
        switch (id) {
            case R.id.left_btn:
            case R.id.txt_home:
                // No result is set here, so the caller gets RESULT_CANCELED and MainActivity takes
                // no further step.
                finish();
                break;
            case R.id.txt_dash_cam:
                setResult(1);
                finish();
                break;
            case R.id.txt_album:
                setResult(2);
                finish();
                break;
            case R.id.layout_common_setting:
                // Started without a result, so returning from these screens lands back on this
                // page.
                startActivity(new Intent(this, CommonSettingActivity.class));
                break;
            case R.id.layout_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.layout_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }
}
