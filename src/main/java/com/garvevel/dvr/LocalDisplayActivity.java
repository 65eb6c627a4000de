/*
 * Shows one locally saved photo full screen. onCreate reads the launch extras, looks up the image
 * by name in the local photo folder and decodes it into the image view. The back button finishes
 * the screen, and onDestroy frees the decoded bitmap. The bitmap is the only state that outlives
 * onCreate and needs cleanup.
 */
package com.garvevel.dvr;

import dialog.ProgressDialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garvevel.cckit.StoragePaths;
import com.summitech.avdeo.R;

import java.io.File;

public class LocalDisplayActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private ImageView imageView;
    private ProgressDialog progressDialog;
    /**
     * Holds the decoded photo so onDestroy can recycle it. It stays null when no file was found.
     */
    private Bitmap bitmap = null;
    private String filePath = null;
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_display);

        // getExtras is used without a null check, so the launching intent must carry a bundle.
        Bundle bundle = getIntent().getExtras();
        filePath = bundle.getString("fPath", "");
        String imgName = bundle.getString("name", "");
        bundle.getString("date", "");
        bundle.getString("time", "");
        position = bundle.getInt("pos", 0);
        progressDialog = new ProgressDialog(this);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        imageView = findViewById(R.id.imgView);

        // Only the "name" extra locates the file, resolved in the photo folder. If the file does
        // not exist, the view stays blank and bitmap stays null.
        File file = new File(StoragePaths.localPhotoDir, imgName);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            imageView.setImageDrawable(drawable);
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the missing-file case, and the isRecycled check keeps a second
        // recycle from running.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
