/*
 * Shows the general settings screen: on creation it sets the title and the current cache size,
 * then sends taps on the language and clear-cache rows through one shared click listener. The
 * language row opens LanguageActivity. The clear-cache row asks for confirmation in a two-button
 * dialog, and only its right button runs the clear. That clear shows a progress dialog until
 * CacheUtil reports 100, then resets the size label. The saved-language context comes from
 * BaseActivity.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevel.util.CacheUtil;
import com.summitech.avdeo.R;

import dialog.ButtonDialog;
import dialog.ProgressDialog;

public class CommonSettingActivity extends BaseActivity {

    /**
     * Kept as a field so the clear-cache callback can reset it; it is only set once initViews has
     * run.
     */
    private TextView cacheSizeText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_setting);
        initViews();
    }

    private void initViews() {

        // set layout tool bar item
        TextView tvTitle = findViewById(R.id.toolbar_title);
        tvTitle.setText(getString(R.string.general_setting));
        cacheSizeText = findViewById(R.id.tv_cache_size);

        // display cache size
        try {
            // If reading the size throws, the exception is only printed and the label keeps
            // whatever text the layout gives it.
            cacheSizeText.setText(CacheUtil.getCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // get componentView
        RelativeLayout languageLayout           = findViewById(R.id.layout_language);
        RelativeLayout clearCacheLayout         = findViewById(R.id.layout_clear_cache);

        // set on click listener
        languageLayout.setOnClickListener(clickListener);
        // Both rows share one listener, which tells them apart by view id.
        clearCacheLayout.setOnClickListener(clickListener);
    }

    // ---------- Input event ----------

    public void onBackKeyPress(View view) {
        // Takes a View only to match the click-handler signature; the parameter is not read.
        finish();
    }

    /**
     * Assigned when the activity object is built, before onCreate runs, so it is already set when
     * initViews attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int id = view.getId();

            switch (id) {

                case R.id.layout_clear_cache: {// clear cache
                    // Only onRightClick below starts the clear, so the confirm step comes before
                    // any deletion.
                    final ButtonDialog buttonDialog = new ButtonDialog(CommonSettingActivity.this,
                                                                       null,
                                                                       CommonSettingActivity.this.getString(R.string.clear_cache_confirm),
                                                                       CommonSettingActivity.this.getString(R.string.cancel),
                                                                       CommonSettingActivity.this.getString(R.string.ok));
                    buttonDialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                        @Override
                        public void onLeftClick(DialogInterface dialogInterface) {
                            // The dialog has already closed itself; nothing else to do.
                        }

                        @Override
                        public void onRightClick(DialogInterface dialogInterface) {

                            // display progress dialog
                            final ProgressDialog progressDialog = new ProgressDialog(CommonSettingActivity.this);
                            progressDialog.setMessage(CommonSettingActivity.this.getString(R.string.processing));
                            // The progress dialog is shown before clearing starts and is closed
                            // only from the progress callback.
                            progressDialog.show();

                            // delete cache
                            CacheUtil.clearCache(CommonSettingActivity.this, new CacheUtil.CacheClearListener() {
                                @Override
                                public void onProgress(int progress) {
                                    // Progress values under 100 are ignored; at 100 the dialog
                                    // closes and the label gets a fixed zero text instead of a
                                    // re-read of the cache size.
                                    if (progress == 100) {
                                        progressDialog.dismiss();
                                        CommonSettingActivity.this.cacheSizeText.setText("0.00KB");
                                    }
                                }
                            });
                        }
                    });
                    buttonDialog.show();

                    break;
                }

                case R.id.layout_language: {// launch language setting view

                    // display language setting view
                    Intent intent = new Intent(CommonSettingActivity.this, LanguageActivity.class);
                    CommonSettingActivity.this.startActivity(intent);
                    break;
                }

                case R.id.left_btn: {

                    finish();
                    break;
                }
            }
        }
    };
}
