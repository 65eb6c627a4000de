/*
 * Shows photos in a swipeable full-screen pager, with a title bar, a bottom action bar, and date,
 * resolution and size labels for the photo on screen. onCreate reads the launching Intent's extras
 * to fill mediaList and currentPosition. These come either from the flagged entries of
 * LocalActivity.localPhotos or from one file described by the extras. initViews then builds the
 * pager and wires the buttons. Page changes keep currentPosition and currentFile in step, and the
 * share, delete and sync handlers read them. Taps toggle the bars through toggleBars, whose effect
 * depends on orientation, and orientation changes reset the bars after a short delay.
 */
package com.garvevel.dvr;

import dialog.ButtonDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.model.MediaFile;
import com.garvevel.util.AppLog;
import com.garvevel.util.MediaSaver;
import com.garvevel.util.ShareUtil;
import com.garvevel.util.WifiUtil;
import com.garvevel.view.photoview.PhotoView;
import com.garvevel.view.photoview.PhotoViewListeners;
import com.garvevel.view.photoview.ViewPagerFixed;
import com.summitech.avdeo.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One onClick switch on the view id serves the back, share, delete and sync buttons.
 */
public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton leftButton = null;
    private RelativeLayout bottomBar = null, titleBar = null;
    private TextView shareView = null, deleteView = null, syncView = null, toolbarTitle = null;
    private TextView nameView, resolutionView, sizeView;

    private ButtonDialog dialog;
    private ViewPagerFixed viewPager = null;
    /**
     * Pages of the pager, in order; currentPosition is kept as an index into this list once
     * onCreate has filtered it.
     */
    private ArrayList<MediaFile> mediaList = new ArrayList<>();
    private int currentPosition = 0;
    private boolean isLocal = false;
    private boolean isConnected = false;
    /**
     * Set when the user agrees, from the share dialog, to open the Wi-Fi settings.
     */
    private boolean shareAwaitingConnection = false;
    /**
     * Photo on screen, read by updateFileInfo, the sync handler and shareCurrentFile; in local
     * mode it stays null when the curPos entry is not a flagged photo, and updateFileInfo skips a
     * null file.
     */
    private MediaFile currentFile;

    /**
     * Puts the bars into the default state for the orientation at run time, not at posting time,
     * so a delayed post sees the new configuration: both bars in portrait, title bar only in
     * landscape.
     */
    private Runnable resetBarsRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPortrait()) {
                setTopBarVisible(true);
                setBottomBarVisible(true);
            } else {
                setTopBarVisible(true);
                setBottomBarVisible(false);
            }
        }
    };

    /**
     * Hands orientation back to the sensor; onBackPressed posts this after forcing portrait, so
     * the forced orientation lasts only two seconds.
     */
    private Runnable restoreOrientationRunnable = new Runnable() {
        @Override
        public void run() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_detail);

        // In local mode the curPos extra indexes LocalActivity.localPhotos, not mediaList; the
        // loop below translates it.
        Bundle bundle = getIntent().getExtras();
        isLocal = bundle.getBoolean("isLocal");
        if (isLocal) {
            isConnected = bundle.getBoolean("isConnected");
            currentPosition = bundle.getInt("curPos");
            mediaList.clear();
            // Copies only photos whose flag equals 1, and when the copied photo sits at the
            // incoming index, rewrites currentPosition to its place in the filtered list. Example:
            // flags 1,0,1 with curPos 2 give two pages and currentPosition 1. If the entry at
            // curPos has another flag, currentPosition keeps the raw index and currentFile stays
            // null.
            for (int i=0; i<LocalActivity.localPhotos.size(); i++) {
                if (LocalActivity.localPhotos.get(i).flag == 1) {
                    mediaList.add(LocalActivity.localPhotos.get(i));
                    if (i == currentPosition) {
                        currentPosition = mediaList.size()-1;
                        currentFile = mediaList.get(currentPosition);
                    }
                }
            }
        } else {
            // Otherwise a single MediaFile is built from the path, date and time extras, so the
            // pager has one page; pos is kept as received and is sent back in the delete result.
            currentFile = new MediaFile();
            currentFile.path = bundle.getString("path");
            currentFile.date = bundle.getString("date");
            currentFile.time = bundle.getString("time");
            mediaList.add(currentFile);
            currentPosition = bundle.getInt("pos");
        }

        // Must run after mediaList and currentFile are set, because it shows the current file's
        // info and the adapter reads mediaList.
        initViews();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        shareView = findViewById(R.id.tv_share);
        deleteView = findViewById(R.id.tv_delete);
        toolbarTitle = findViewById(R.id.toolbar_title);

        syncView = findViewById(R.id.tv_sync);
        // Sync is offered only for local photos; INVISIBLE keeps its space in the bar.
        if (!isLocal) {
            syncView.setVisibility(View.INVISIBLE);
        }
        toolbarTitle.setText(getString(R.string.photo));
        nameView = findViewById(R.id.tv_name);
        resolutionView = findViewById(R.id.tv_resolution);
        sizeView = findViewById(R.id.tv_size);

        // Fills the labels for the starting photo; later pages are refreshed by onPageSelected.
        updateFileInfo(currentFile);
        if (isLocal) {
            // Share is shown only for local photos, and only when the isConnected extra was false.
            if (!isConnected) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.GONE);
            }
        } else {
            shareView.setVisibility(View.GONE);
        }
        leftButton = findViewById(R.id.bar_left_imgBtn);

        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        syncView.setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);
        // Keeps currentPosition and currentFile on the page shown, so delete and share act on the
        // visible photo.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                toolbarTitle.setText(getString(R.string.photo));
                currentFile = mediaList.get(currentPosition);
                updateFileInfo(currentFile);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Builds one PhotoView per page on demand from its path and removes it in destroyItem;
        // isViewFromObject can compare by identity because instantiateItem returns the view itself
        // as the page key.
        viewPager.setAdapter(new PagerAdapter() {


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {

                PhotoView photoView = new PhotoView(ImageDetailActivity.this);
                Uri uri = Uri.parse(mediaList.get(position).path);
                photoView.setImageURI(uri);

                photoView.setOnPhotoTapListener(new PhotoViewListeners.OnPhotoTapListener() {

                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        toggleBars();
                    }
                });
                // Starting a double-touch gesture hides the bars, calling toggleBars only while
                // the title bar is visible so it never shows them.
                photoView.setOnDoubleTouchListener(new  PhotoViewListeners.OnDoubleTouchListener() {

                    @Override
                    public void onDoubleTouchStart() {
                        AppLog.debug("double touch start");
                        if (titleBar.getVisibility() == View.VISIBLE) {
                            toggleBars();
                        }
                    }

                    @Override
                    public void onDoubleTouchEnd() {
                        AppLog.debug("double touch end");
                    }
                });
                container.addView(photoView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return mediaList.size();
            }
        });

        // Applied after setAdapter, since ViewPager ignores a current item set while it has no
        // adapter.
        viewPager.setCurrentItem(currentPosition);

        // Starting in landscape, the delayed reset applies the landscape bar state 250 ms after
        // setup.
        if (!isPortrait()) {
            titleBar.postDelayed(resetBarsRunnable, 250);
        }
    }

    /**
     * Does nothing for a null file and skips labels not yet looked up; resolution and size are
     * read from disk on each call, so every page change decodes the full image once.
     */
    private void updateFileInfo(MediaFile file) {
        if (file != null) {
            if (nameView != null) {
                nameView.setText(formatDateTime(file));
            }
            if (resolutionView != null) {
                resolutionView.setText(getImageResolution(file.path));
            }
            if (sizeView != null) {
                sizeView.setText(getFileSizeText(file.path));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open dialog is closed before the layout switches orientation.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
        // Visibility is set partly at once, then settled 250 ms later by resetBarsRunnable, when
        // isPortrait reports the new orientation.
        if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.postDelayed(resetBarsRunnable, 250);
        } else {
            bottomBar.setVisibility(View.GONE);
            titleBar.postDelayed(resetBarsRunnable, 250);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back forces portrait instead of leaving; after two seconds the sensor
        // decides again, and a back press in portrait finishes.
        if (isPortrait()) {
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            titleBar.postDelayed(restoreOrientationRunnable, 2000);
        }
    }

    /**
     * 控制菜单条是否可见
     */
    private void toggleBars() {
        // The title bar's visibility stands for the state of both bars: in portrait both follow
        // it, in landscape only the title bar toggles because the bottom bar stays hidden.
        if (isPortrait()) {
            if (titleBar.getVisibility() == View.GONE) {
                setBottomBarVisible(true);
                setTopBarVisible(true);
            } else {
                setTopBarVisible(false);
                setBottomBarVisible(false);
            }
        } else {
            if (titleBar.getVisibility() == View.GONE) {
                setTopBarVisible(true);
            } else {
                setTopBarVisible(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_imgBtn:
                finish();
                break;
            case R.id.tv_share:
                // With a router connection reported, the photo is not shared; the dialog offers
                // the Wi-Fi settings instead. Without one it is shared at once.
                if (WifiUtil.isRouterConnected(this)) {
                    dialog = new ButtonDialog(this, null, getString(R.string.share_need_network), getString(R.string.cancel), getString(R.string.ok));
                    dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                        @Override
                        public void onRightClick(DialogInterface dialog) {
                            shareAwaitingConnection = true;
                            WifiUtil.openWifiSettings(ImageDetailActivity.this);
                        }
                        @Override
                        public void onLeftClick(DialogInterface dialog) {
                        }
                    });
                    dialog.show();
                } else {
                    shareCurrentFile();
                }
                break;
            case R.id.tv_delete:
                // The delete happens only on the dialog's right button; the left one just closes
                // it.
                dialog = new ButtonDialog(this, null, getString(R.string.del_photo_confirm), getString(R.string.cancel), getString(R.string.ok));
                dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                    @Override
                    public void onRightClick(DialogInterface dialog) {
                        // Local photos are removed from disk and their path returned as deleteItem
                        // along with pos; remote photos return only pos, leaving removal to the
                        // caller. In local mode pos indexes the filtered list, not localPhotos.
                        if (isLocal) {
                            deleteLocalFile(mediaList.get(currentPosition).path);
                            Intent intent = new Intent();
                            intent.putExtra("deleteItem", mediaList.get(currentPosition).path);
                            intent.putExtra("pos", currentPosition);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("pos", currentPosition);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onLeftClick(DialogInterface dialog) {

                    }
                });
                dialog.show();
                break;
            case R.id.tv_sync:

                // Announces the file to the media scanner, then also asks MediaSaver to insert it
                // into the media store.
                File storageFile = new File(currentFile.path);
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(storageFile);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);

                MediaSaver mediaSaver = new MediaSaver(ImageDetailActivity.this);
                // The MIME type is looked up for the jpg extension whatever the file's real
                // extension is.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
                mediaSaver.setListener(new MediaSaver.SaveListener() {
                    @Override
                    public void onSuccess() {
                        AppLog.debug("同步成功");
                        // The toast is posted with runOnUiThread, so onSuccess can be called from
                        // any thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.sync_album), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        AppLog.error("同步失败");
                    }
                });
                mediaSaver.saveToMediaStore(ImageDetailActivity.this, storageFile.getAbsolutePath(), mimeType);
                break;
        }
    }

    /**
     * Removes the file only if it exists; a missing file is passed over without error.
     */
    private void deleteLocalFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads the live configuration, so callers see the orientation at the moment of the call.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Local names are tried against three layouts in order, each only while the result is still
     * empty; if none matches, or the name is null, the result is empty text.
     */
    private String formatDateTime(MediaFile mediaFile) {
        StringBuilder result = new StringBuilder();
        if (isLocal) {
            if (mediaFile.name != null) {
                String[] names = mediaFile.name.split("_");
                // Parts of 4, 4 and 6 characters: ABCD_EFGH_IJKLMN_x becomes ABCD/EF/GH IJ:KL:MN.
                if (names.length >= 4 && names[0].length() == 4 && names[1].length() == 4 && names[2].length() == 6) {
                    result.append(names[0]);
                    result.append("/");
                    result.append(names[1].substring(0, 2));
                    result.append("/");
                    result.append(names[1].substring(2, 4));
                    result.append(" ");
                    result.append(names[2].substring(0, 2));
                    result.append(":");
                    result.append(names[2].substring(2, 4));
                    result.append(":");
                    result.append(names[2].substring(4, 6));
                }
                // A 14-character first part followed by at least one more part: ABCDEFGHIJKLMN_x
                // becomes ABCD/EF/GH IJ:KL:MN.
                if ("".equals(result.toString()) && names.length >= 2 && names[0].length() == 14) {
                    result.append(names[0].substring(0, 4));
                    result.append("/");
                    result.append(names[0].substring(4, 6));
                    result.append("/");
                    result.append(names[0].substring(6, 8));
                    result.append(" ");
                    result.append(names[0].substring(8, 10));
                    result.append(":");
                    result.append(names[0].substring(10, 12));
                    result.append(":");
                    result.append(names[0].substring(12, 14));
                }
                // Any name of at least 16 characters, with characters 4 and 9 dropped as
                // separators: ABCD-EFGH-IJKLMN becomes ABCD/EF/GH IJ:KL:MN.
                if ("".equals(result.toString()) && mediaFile.name.length() >= 16) {
                    result.append(mediaFile.name.substring(0, 4));
                    result.append("/");
                    result.append(mediaFile.name.substring(5, 7));
                    result.append("/");
                    result.append(mediaFile.name.substring(7, 9));
                    result.append(" ");
                    result.append(mediaFile.name.substring(10, 12));
                    result.append(":");
                    result.append(mediaFile.name.substring(12, 14));
                    result.append(":");
                    result.append(mediaFile.name.substring(14, 16));
                }
            }
        } else {
            // Remote photos use the date and time extras as given; a missing one is appended as
            // the text null.
            result.append(mediaFile.date);
            result.append(" ");
            result.append(mediaFile.time);
        }
        return result.toString();
    }

    /**
     * Decodes the whole bitmap just to read its size, then recycles it; a failed decode gives
     * empty text.
     */
    private String getImageResolution(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return width + "x" + height;
    }

    /**
     * Bytes divided by 1024 twice, with two decimals: 1572864 bytes gives 1.50MB. DecimalFormat
     * follows the default locale, so the decimal separator may differ. A missing file gives empty
     * text.
     */
    private String getFileSizeText(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(file.length()/1024f/1024f)+"MB";
    }

    /**
     * 设置顶部标题是否可见
     */
    @SuppressWarnings("deprecation")
    private void setTopBarVisible(boolean visible) {
        // Each view gets an animation before its visibility changes. In portrait the name label
        // follows the title bar. In landscape the name label is left as it is, and resolution and
        // size are hidden either way.
        if (visible) {
            if (isPortrait()) {
                titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_show));
                titleBar.setVisibility(View.VISIBLE);
                nameView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_show));
                nameView.setVisibility(View.VISIBLE);
                resolutionView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_show));
                resolutionView.setVisibility(View.VISIBLE);
                sizeView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_show));
                sizeView.setVisibility(View.VISIBLE);
            } else {
                titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_show));
                titleBar.setVisibility(View.VISIBLE);
                resolutionView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_show));
                resolutionView.setVisibility(View.GONE);
                sizeView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_show));
                sizeView.setVisibility(View.GONE);
            }
        } else {
            if (isPortrait()) {
                titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_hide));
                titleBar.setVisibility(View.GONE);
                nameView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                nameView.setVisibility(View.GONE);
                resolutionView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                resolutionView.setVisibility(View.GONE);
                sizeView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_hide));
                sizeView.setVisibility(View.GONE);
            } else {
                titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_hide));
                titleBar.setVisibility(View.GONE);
                resolutionView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_show));
                resolutionView.setVisibility(View.GONE);
                sizeView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_alpha_show));
                sizeView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 设置底部菜单条是否可见
     */
    private void setBottomBarVisible(boolean visible) {
        // In landscape the bottom bar is hidden without animation whatever is asked; only portrait
        // animates it in or out.
        if (visible) {
            if (isPortrait()) {
                bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_show));
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        } else {
            if (isPortrait()) {
                bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_hide));
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    private void shareCurrentFile() {
        List<String> files = new ArrayList<>();
        files.add(currentFile.path);
        ShareUtil.shareFiles(this, "image", "share", "photo share", files, "image/*");
    }
}
