package com.garvevel.dvr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.summitech.avdeo.R;

/**
 * The user agreement shown by the splash on the first launch. Accepting stores that it was
 * accepted, so later launches skip it, and returns RESULT_OK; declining (or back) returns
 * RESULT_CANCELED, which closes the app.
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.agreement_title));
        ((Button) findViewById(R.id.btn_accept)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_decline)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_accept:
                // SplashActivity shows this page while "isAgreement" is true (its default).
                SharedPreferences pref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
                // commit() writes synchronously, so the flag is stored before the splash receives
                // the result.
                pref.edit().putBoolean("isAgreement", false).commit();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_decline:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Bound from the toolbar's back button: leaving without accepting declines.
     */
    public void onBackKeyPress(View view) {
        // Gives the same result as declining, so the splash closes the app.
        setResult(RESULT_CANCELED);
        finish();
    }
}
