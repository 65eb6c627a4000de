/*
 * Shows a static screen from the activity_problem layout with the common-problem title, and closes
 * itself whenever onBackKeyPress is called, with any view.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.summitech.avdeo.R;

public class ProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_problem);

        TextView titleText = findViewById(R.id.toolbar_title);
        titleText.setText(getString(R.string.common_problem));
    }

    public void onBackKeyPress(View view) {

    	finish();
    }

}
