package com.garvevel.dvr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.summitech.avdeo.R;

/**
 * Shows the app's version and opens the function introduction, the common problems and the
 * bundled user agreement.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.about_title));
        ((TextView) findViewById(R.id.txt_version)).setText(getString(R.string.about_version, EditDeviceActivity.getVersionName(this)));
        findViewById(R.id.layout_function).setOnClickListener(this);
        findViewById(R.id.layout_problem).setOnClickListener(this);
        findViewById(R.id.layout_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps on any other view fall through the switch with no effect.
        switch (view.getId()) {
            case R.id.layout_function:
                startActivity(new Intent(this, FunctionActivity.class));
                break;
            case R.id.layout_problem:
                startActivity(new Intent(this, ProblemActivity.class));
                break;
            case R.id.layout_agreement:
                // WebViewActivity shows the page of the "url" extra under the "title" extra.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.agreement_title));
                intent.putExtra("url", "file:///android_asset/agreement.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * Bound from the toolbar's back button.
     */
    public void onBackKeyPress(View view) {
        // Only this page closes; the screen below shows again.
        finish();
    }
}
