/*
 * Shows the bundled help PDF in a PDF viewer under a localized toolbar title, with a public
 * View-taking onBackKeyPress that finishes the page. The layout must be set in onCreate before
 * loadPdf runs, since loadPdf looks up the title and viewer views by id.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.summitech.avdeo.R;

public class HelpActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_help);

            loadPdf();
        }

        private void loadPdf() {
            ((TextView)findViewById(R.id.toolbar_title)).setText(getString(R.string.help));
            PDFView pdfView = findViewById(R.id.pdf_view);
            // Loads the help PDF bundled in the app's assets.
            pdfView.fromAsset("help.pdf")
                    .a(0)
                    .b(true)
                    .c(false)
                    .a(false)
                    .load();
        }

        /**
         * Public and taking a View, the form Android accepts for an onClick handler named in the
         * layout.
         */
        public void onBackKeyPress(View view) {
            finish();
        }
    }
