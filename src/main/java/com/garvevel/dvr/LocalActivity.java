/*
 * Lists the videos and photos stored on the phone in two tabbed fragments, lets the user select,
 * delete and share them, and finishes with a result code for some bottom-bar tabs. onCreate clears
 * the two static lists, hands them to the fragments and, once storage access is available,
 * loadLocalMedia reads both directories on a worker thread. Each read builds a private list, sorts
 * it by name descending, inserts date headers with groupByDate and swaps it into the shared list
 * on the UI thread before refreshing its fragment. Video sizes, durations and resolutions are
 * filled in afterwards on another thread, one row refresh per file. editMode and currentTab gate
 * the delete and share actions.
 */
package com.garvevel.dvr;

import dialog.ButtonDialog;
import dialog.ProgressDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevel.cckit.StoragePaths;
import com.garvevel.model.MediaFile;
import com.garvevel.util.AppLog;
import com.garvevel.util.ShareUtil;
import com.garvevel.util.WifiUtil;
import com.garvevel.util.PermissionUtil;
import com.summitech.avdeo.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Every tap on the tab buttons, edit controls and bottom bar arrives through onClick and is
 * dispatched by view id.
 */
public class LocalActivity extends BaseActivity implements View.OnClickListener {

    private Button videoBtn;
    private Button photoBtn;
    private TextView selectBtn;
    private TextView editBtn;
    private ImageButton backBtn;
    private ImageButton shareBtn;
    private ImageButton trashBtn;

    private RelativeLayout bottomLayout;
    private LinearLayout bottomBar;
    private LinearLayout checkLayout;

    private FragmentManager fragmentManager;
    private Fragment videoFragment;
    private Fragment photoFragment;

    /**
     * 0 means the video tab is shown, 1 the photo tab; both tab buttons are disabled in edit mode,
     * so it cannot change while items are selected.
     */
    private int currentTab = 0;

    /**
     * Toggled only by the edit button handler; delete and share do nothing unless it is true, and
     * they leave edit mode afterwards through editBtn.performClick().
     */
    public boolean editMode = false;
    /**
     * Mirrors the select button label: true while it reads deselect all. refreshSelectAllText
     * recomputes it from the items themselves.
     */
    private boolean allSelected = false;
    /**
     * Read from the launching intent and passed to both fragments; in the photo tab's edit mode a
     * true value hides the share button.
     */
    private boolean isConnected = false;

    /**
     * Static and final, so the list outlives any one instance and is never replaced, only cleared
     * and refilled in place; the video fragment's constructor receives this same object. Entries
     * are video items with flag 0 and date headers with flag 5, in display order.
     */
    public static final ArrayList<MediaFile> localVideos = new ArrayList<>();
    /**
     * Same arrangement as localVideos, holding photo items with flag 1 and flag 5 date headers.
     */
    public static final ArrayList<MediaFile> localPhotos = new ArrayList<>();

    private ProgressDialog loadingDialog;
    /**
     * Set when a storage permission answer arrives; onResume loads media only if the permission is
     * then actually held, and clears the flag so the load happens once.
     */
    private boolean waitingStoragePermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        AppLog.log("LocalActivity onCreate");

        videoBtn = findViewById(R.id.video_btn);
        videoBtn.setOnClickListener(this);

        photoBtn = findViewById(R.id.photo_btn);
        photoBtn.setOnClickListener(this);

        selectBtn = findViewById(R.id.select_btn);
        selectBtn.setOnClickListener(this);

        editBtn = findViewById(R.id.edit_btn);
        editBtn.setOnClickListener(this);

        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        bottomLayout = findViewById(R.id.bottom_layout);
        checkLayout = findViewById(R.id.layout_check);

        shareBtn = findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(this);

        trashBtn = findViewById(R.id.trash_btn);
        trashBtn.setOnClickListener(this);

        bottomBar = findViewById(R.id.bottom_bar);
        findViewById(R.id.txt_home).setOnClickListener(this);
        findViewById(R.id.txt_dash_cam).setOnClickListener(this);
        findViewById(R.id.txt_me).setOnClickListener(this);

        // The static lists may still hold entries from an earlier instance, so they are emptied
        // before the fragments are built on them.
        localVideos.clear();
        localPhotos.clear();

        videoFragment = new LocalVideoFragment(localVideos);
        photoFragment = new LocalPhotoFragment(localPhotos);

        // Both fragments sit in the same container for the life of the activity and the tabs only
        // toggle hide and show, so each keeps its views; the video tab is visible first, matching
        // currentTab 0.
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().add(R.id.container, videoFragment).add(R.id.container, photoFragment)
            .hide(photoFragment)
            .commit();

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));

        // The runtime request is made only on API 23 through 28; below that the permission is
        // granted at install, and from API 29 on media is read without asking. Request code 20 is
        // what PermissionUtil receives back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
            && !PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 20);
        } else {
            loadLocalMedia();
        }

        // The flag from the launching intent is passed on unchanged to both fragments through one
        // shared Bundle.
        isConnected = getIntent().getExtras().getBoolean("isConnected");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isConnected", isConnected);
        photoFragment.setArguments(bundle);
        videoFragment.setArguments(bundle);
    }

    /**
     * Read local media files off the UI thread.
     */
    private void loadLocalMedia() {
        // The dialog is dismissed by readLocalVideos once the video list is published, so it
        // covers the directory listing but not the later metadata extraction.
        loadingDialog.show();
        // One worker reads videos then photos in sequence; each read posts its own result to the
        // UI thread, so the video tab can fill before the photo listing finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                readLocalVideos();
                readLocalPhotos();
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays, and then nothing is waited for.
        PermissionUtil.handlePermissionResult(this, requestCode, permissions, grantResults);

        // The media is loaded in onResume once the storage permission is granted
        if (permissions.length > 0 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
            // Only the first requested permission is inspected. After a denial the flag stays set,
            // so a later resume with the permission granted, for example after changing it in
            // system settings, still triggers the load.
            waitingStoragePermission = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (waitingStoragePermission && PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            waitingStoragePermission = false;
            loadLocalMedia();
        }

        // The flag is cleared with a synchronous commit before reloading, so one cut triggers one
        // reload of the video list.
        SharedPreferences preferences = this.getSharedPreferences("videoEidt", 0);
        boolean hasCut = preferences.getBoolean("hasCut", false);
        if (hasCut) {
            preferences.edit().putBoolean("hasCut", false).commit();
            // Runs on the UI thread here, unlike the load in loadLocalMedia; its final
            // runOnUiThread block therefore executes immediately, and the metadata pass still
            // starts on its own thread.
            readLocalVideos();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_btn:
                // Each tab button acts only when the other tab is active, so tapping the current
                // tab changes nothing.
                if (currentTab == 1) {
                    currentTab = 0;
                    videoBtn.setBackgroundResource(R.drawable.bg_video_pressed);
                    videoBtn.setTextColor(getResources().getColor(R.color.color_txt_black));
                    photoBtn.setBackgroundResource(R.drawable.bg_photo_normal);
                    photoBtn.setTextColor(getResources().getColor(R.color.color_txt_white));

                    fragmentManager.beginTransaction().hide(photoFragment).show(videoFragment).commit();
                }
                break;
            case R.id.photo_btn:
                if (currentTab == 0) {
                    currentTab = 1;
                    videoBtn.setBackgroundResource(R.drawable.bg_video_normal);
                    videoBtn.setTextColor(getResources().getColor(R.color.color_txt_white));
                    photoBtn.setBackgroundResource(R.drawable.bg_photo_pressed);
                    photoBtn.setTextColor(getResources().getColor(R.color.color_txt_black));

                    fragmentManager.beginTransaction().show(photoFragment).hide(videoFragment).commit();
                }
                break;
            case R.id.select_btn:
                // The label and allSelected flip together; setAllSelected applies the new state to
                // the current tab only.
                allSelected = !allSelected;
                if (allSelected) {
                    selectBtn.setText(getString(R.string.deselect_all));
                    setAllSelected(true); // full traverse
                } else {
                    selectBtn.setText(getString(R.string.select_all));
                    setAllSelected(false); // full traverse
                }
                break;
            case R.id.trash_btn:
                deleteSelected();
                break;
            case R.id.share_btn:
                shareSelected();
                break;
            case R.id.edit_btn:
                // Entering edit mode hides back, disables both tabs so a selection cannot span
                // tabs, and slides in the bottom bar; leaving it reverses this and clears the
                // selection of the current tab.
                editMode = !editMode;
                if (editMode) {
                    checkLayout.setBackgroundResource(R.drawable.bg_layout_segment_unable);
                    editBtn.setText(getString(R.string.cancel));
                    backBtn.setVisibility(View.GONE);
                    editBtn.setFocusable(false);

                    if (currentTab == 0) {
                        // On the video tab sharing is never offered while editing; on the photo
                        // tab it depends on isConnected.
                        shareBtn.setVisibility(View.INVISIBLE);
                        // The disabled tab's text gets a fixed color while editing; the exit
                        // branch below restores the normal color pair.
                        photoBtn.setTextColor(Color.parseColor("#343C4B"));
                        // Select all is only available when there are videos
                        if (localVideos.size() > 0) {
                            selectBtn.setText(getString(R.string.select_all));
                            selectBtn.setVisibility(View.VISIBLE);
                        }
                    } else if (currentTab == 1) {
                        if (!isConnected) {
                            shareBtn.setVisibility(View.VISIBLE);
                        } else {
                            shareBtn.setVisibility(View.INVISIBLE);
                        }
                        videoBtn.setTextColor(Color.parseColor("#343C4B"));
                        // Select all is only available when there are photos
                        if (localPhotos.size() > 0) {
                            selectBtn.setText(getString(R.string.select_all));
                            selectBtn.setVisibility(View.VISIBLE);
                        }
                    }

                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_show);
                    bottomLayout.startAnimation(animation);
                    bottomLayout.setVisibility(View.VISIBLE);
                    videoBtn.setEnabled(false);
                    photoBtn.setEnabled(false);
                } else {
                    checkLayout.setBackgroundResource(R.drawable.bg_layout_segment);
                    editBtn.setFocusable(true);
                    editBtn.setFocusableInTouchMode(true);
                    editBtn.requestFocus();
                    editBtn.setText(getString(R.string.edit));
                    selectBtn.setVisibility(View.GONE);
                    backBtn.setVisibility(View.VISIBLE);

                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_hide);
                    bottomLayout.startAnimation(animation);
                    bottomLayout.setVisibility(View.GONE);
                    videoBtn.setEnabled(true);
                    photoBtn.setEnabled(true);

                    // Clears only the current tab, which is the tab edit mode was entered on,
                    // since both tab buttons stayed disabled until here.
                    setAllSelected(false);
                    allSelected = false;

                    if (currentTab == 0) {
                        videoBtn.setTextColor(getResources().getColor(R.color.color_txt_black));
                        photoBtn.setTextColor(getResources().getColor(R.color.color_txt_white));
                    } else if (currentTab == 1) {
                        videoBtn.setTextColor(getResources().getColor(android.R.color.white));
                        photoBtn.setTextColor(getResources().getColor(android.R.color.black));
                    }
                }
                break;
            case R.id.back_btn:
                finish();
                break;

            // The tabs of bottom_bar: setResult(1) and setResult(3) tell the caller which screen
            // to open.
            case R.id.txt_home:
                // Finishes without setResult, so the caller receives the default RESULT_CANCELED.
                finish();
                break;
            case R.id.txt_dash_cam:
                setResult(1);
                finish();
                break;
            case R.id.txt_me:
                setResult(3);
                finish();
                break;
        }
    }

    /**
     * Sets the selected flag on every media item of the current tab, skipping flag 5 date headers,
     * then redraws the whole list through the fragment. The tested flag is 0 for videos and 1 for
     * photos, the values the two read methods assign.
     */
    private void setAllSelected(boolean selected) {
        // full traverse
        if (currentTab == 0) {
            for (MediaFile f : localVideos) {
                if (f.flag == 0) { // only media items, not date headers
                    f.selected = selected;
                }
            }
            ((LocalVideoFragment) videoFragment).refresh();
        } else {
            for (MediaFile f : localPhotos) {
                if (f.flag == 1) {
                    f.selected = selected;
                }
            }
            ((LocalPhotoFragment) photoFragment).refresh();
        }
    }

    /**
     * Hides the edit button when there are no local videos or photos
     */
    public void updateEditButton() {
        // Only hides: nothing in this class makes the button visible again, so once both lists are
        // empty it stays invisible for this instance.
        if (localVideos.size() == 0 && localPhotos.size() == 0) {
            editBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any unselected item means the label offers select all; all items selected, or no media items
     * at all, gives deselect all with allSelected true.
     */
    public void refreshSelectAllText() {
        boolean needSelectAll = needSelectAll();
        if (needSelectAll) {
            allSelected = false;
            selectBtn.setText(getString(R.string.select_all));
        } else {
            allSelected = true;
            selectBtn.setText(getString(R.string.deselect_all));
        }
    }

    /**
     * need to select all
     **/
    private boolean needSelectAll() {
        // Returns true at the first unselected media item of the current tab; headers fail the
        // flag test, so an empty list or one with only headers yields false.
        boolean need = false;
        if (currentTab == 0) {
            for (MediaFile f : localVideos) {
                if (f.flag == 0 && !f.selected) {
                    need = true;
                    break;
                }
            }
        } else {
            for (MediaFile f : localPhotos) {
                if (f.flag == 1 && !f.selected) {
                    need = true;
                    break;
                }
            }
        }
        return need;
    }

    private void readLocalVideos() {
        // Builds a fresh list instead of editing localVideos, so the worker never touches the
        // shared list; only the runOnUiThread block swaps it in.
        final ArrayList<MediaFile> temp = new ArrayList<>();

        // Any exception while listing or parsing is printed and leaves temp with what was gathered
        // so far; the sort and UI update still run, possibly with an empty list.
        try {
            File videoDir = new File(StoragePaths.localVideoDir);
            // list() returns null when the directory is missing or unreadable, which yields an
            // empty video list rather than an error.
            String videoList[] = videoDir.list();
            if (videoList != null) {
                MediaFile file;
                String[] nameArray;
                // Reused across files; each use clears it first.
                StringBuilder sb = new StringBuilder();

                for (String videoName : videoList) {
                    // A substring test rather than an end-of-name check: a name is kept when any
                    // of the six spellings appears anywhere in it, and only those exact upper or
                    // lower cases match.
                    if (videoName.contains(".MOV") || videoName.contains(".mov") || videoName.contains(".MP4") || videoName
                        .contains(".mp4") || videoName.contains(".TS") || videoName.contains(".ts")) {
                        file = new MediaFile();
                        file.name = videoName;
                        file.path = videoDir.getAbsolutePath() + File.separator + videoName;
                        // Flag 0 marks a video item; setAllSelected, needSelectAll and
                        // readVideoDetails all test for it.
                        file.flag = 0;

                        AppLog.log("readLocalVideos name:" + file.name);

                        // Parse date and time from the file name
                        nameArray = videoName.split("_");
                        // First pattern, four or more underscore parts: 1234_5678_901234_X.mp4
                        // gives date 1234/56/78 and time 90:12:34.
                        if (nameArray.length >= 4 && nameArray[0].length() == 4 && nameArray[1].length() == 4 && nameArray[2]
                            .length() == 6) {
                            // yyyy_MMdd_HHmmss_...
                            file.date = nameArray[0] + "/" + nameArray[1].substring(0, 2) + "/" + nameArray[1].substring(2);
                            file.time = nameArray[2].substring(0, 2) + ":" + nameArray[2].substring(2, 4) + ":" + nameArray[2]
                                .substring(4, 6);
                        }
                        // Second pattern, tried only when the first set no date, a 14-character
                        // first part: 12345678901234_X.mp4 gives the same date and time.
                        if (file.date == null && nameArray.length >= 2 && nameArray[0].length() == 14) {
                            file.date = nameArray[0].substring(0, 4) + "/" + nameArray[0].substring(4, 6) + "/" + nameArray[0]
                                .substring(6, 8);
                            file.time = nameArray[0].substring(8, 10) + ":" + nameArray[0].substring(10, 12) + ":" + nameArray[0]
                                .substring(12, 14);
                        }
                        // Fixed-position fallback: 1234_5678_901234.mov splits into only three
                        // parts, so it lands here and gives 1234/56/78 and 90:12:34, skipping
                        // characters 4 and 9 as separators. A name of 14 or 15 characters gets a
                        // time without seconds.
                        if (file.date == null) {
                            // The time needs characters 10 to 14, so a shorter name keeps a null
                            // date.
                            if (videoName.length() >= 14) {
                                sb.delete(0, sb.length());
                                sb.append(videoName.substring(0, 4));
                                sb.append("/");
                                sb.append(videoName.substring(5, 7));
                                sb.append("/");
                                sb.append(videoName.substring(7, 9));
                                file.date = sb.toString();

                                file.time = videoName.substring(10, 12) + ":" + videoName.substring(12, 14);
                                if (videoName.length() >= 16) {
                                    sb.delete(0, sb.length());
                                    sb.append(videoName.substring(10, 12));
                                    sb.append(":");
                                    sb.append(videoName.substring(12, 14));
                                    sb.append(":");
                                    sb.append(videoName.substring(14, 16));
                                    file.time = sb.toString();
                                }
                            } else {
                                AppLog.logError("************get video date length error************");
                            }
                        }
                        // Every matching name is added, dated or not.
                        temp.add(file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sort by name, descending
        Collections.sort(temp, new Comparator<MediaFile>() {
            @Override
            public int compare(MediaFile m1, MediaFile m2) {
                // Reverse lexicographic order on the whole name; for names that begin with the
                // date digits this puts the latest first and keeps equal dates together, which
                // groupByDate relies on because it only compares neighbours.
                return m2.name.compareTo(m1.name);
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear and addAll keep the same list object given to the fragment, and the change
                // and the redraw happen in one UI-thread step.
                localVideos.clear();
                localVideos.addAll(groupByDate(temp));

                ((LocalVideoFragment) videoFragment).refresh();
                // Dismissed once videos are shown; the photo list may still be loading.
                loadingDialog.dismiss();

                // Read sizes and metadata in the background
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // temp holds the very MediaFile objects now in localVideos, since
                        // groupByDate adds them by reference, so the fields filled in here belong
                        // to the displayed rows.
                        readVideoDetails(temp);
                    }
                }).start();
            }
        });
    }

    /**
     * Runs off the UI thread over the files of one read, a list nothing else changes; each row to
     * refresh is looked up in the shared list on the UI thread, where the UI may have removed it.
     */
    private void readVideoDetails(ArrayList<MediaFile> videos) {
        int j;
        MediaFile file;
        MediaMetadataRetriever retr;

        // One formatter for the whole pass, used only on this thread.
        DecimalFormat decimal = new DecimalFormat("0.00");

        AppLog.log("readLocalVideo size:" + videos.size());
        for (j = 0; j < videos.size(); j++) {
            file = videos.get(j);
            AppLog.log("readLocalVideo flag:" + file.flag);
            // The one caller passes the ungrouped list, where every entry has flag 0; a file
            // deleted since the listing fails exists() and keeps its earlier fields.
            if (file.flag == 0) {
                File videoFile = new File(file.path);
                if (videoFile.exists()) {
                    retr = null;
                    try {
                        // Bytes to megabytes as a float: 5,242,880 bytes gives 5.0 and the text
                        // 5.00 MB. Set before the retriever runs, so a file the retriever rejects
                        // still gets its size.
                        file.size = videoFile.length() * 1f / 1024 / 1024;
                        file.format = decimal.format(file.size) + " MB";

                        Uri uri = Uri.fromFile(videoFile);
                        retr = new MediaMetadataRetriever();
                        // setDataSource throws for a file it cannot read; the catch then skips
                        // duration, resolution and the row refresh for that file only, and the
                        // loop goes on.
                        retr.setDataSource(this, uri);
                        String durationTime = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                        AppLog.log("getDuration:" + durationTime);
                        // formatDuration turns a missing or non-numeric value into an empty string
                        // instead of throwing.
                        file.duration = formatDuration(durationTime);

                        String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        // When either dimension is missing, a fixed resolution string is used
                        // instead of a partial one.
                        if (width != null && height != null) {
                            file.resolution = width + "x" + height;
                        } else {
                            file.resolution = "1920X1080";
                        }

                        // Copied to a final local because the loop variable is reassigned before
                        // the posted task runs.
                        final MediaFile finalFile = file;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted once per file, so N videos cause N single-row refreshes;
                                // headers make the row position differ from j, so it is searched
                                // in the grouped list.
                                int index = localVideos.indexOf(finalFile);
                                if (index >= 0) {
                                    ((LocalVideoFragment) videoFragment).refreshItem(index);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.logError("视频损坏-->" + file.path);
                    } finally {
                        // Released also when a damaged file makes a call above throw.
                        if (retr != null) {
                            try {
                                retr.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    private void readLocalPhotos() {
        // Unlike the video read, it keeps every directory entry with no extension filter and sorts
        // the raw names before building items.
        final ArrayList<MediaFile> temp = new ArrayList<>();
        File photoDir = new File(StoragePaths.localPhotoDir);
        String[] photoList = photoDir.list();
        if (photoList != null) {
            // Arrays.asList wraps the listing array, so sorting the view sorts photoList in place;
            // the order is reverse lexicographic, as for videos.
            List<String> photoListSort = Arrays.asList(photoList);
            Collections.sort(photoListSort, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o2.compareTo(o1);
                }
            });

            MediaFile file;
            String[] nameArray;
            StringBuilder sb = new StringBuilder();

            for (String name : photoListSort) {
                file = new MediaFile();
                file.name = name;
                file.path = photoDir.getAbsolutePath() + File.separator + name;
                // Flag 1 marks a photo item, the value setAllSelected and needSelectAll test on
                // the photo tab.
                file.flag = 1;

                nameArray = name.split("_");
                // Same two name patterns as in readLocalVideos, giving the same date and time for
                // the same name.
                if (nameArray.length >= 4 && nameArray[0].length() == 4 && nameArray[1].length() == 4 && nameArray[2]
                    .length() == 6) {
                    // yyyy_MMdd_HHmmss_...
                    file.date = nameArray[0] + "/" + nameArray[1].substring(0, 2) + "/" + nameArray[1].substring(2);
                    file.time = nameArray[2].substring(0, 2) + ":" + nameArray[2].substring(2, 4) + ":" + nameArray[2]
                        .substring(4, 6);
                }
                if (file.date == null && nameArray.length >= 2 && nameArray[0].length() == 14) {
                    file.date = nameArray[0].substring(0, 4) + "/" + nameArray[0].substring(4, 6) + "/" + nameArray[0]
                        .substring(6, 8);
                    file.time = nameArray[0].substring(8, 10) + ":" + nameArray[0].substring(10, 12) + ":" + nameArray[0]
                        .substring(12, 14);
                }
                // This fallback differs from the video one: the time with seconds needs 23 or more
                // characters, the date only 9, and the date is set only if the file still exists,
                // so a name of 9 to 22 characters gets a date and a null time.
                if (file.date == null) {
                    if (name.length() >= 23) {
                        file.time = name.substring(10, 12) + ":" + name.substring(12, 14) + ":" + name.substring(14, 16);
                        AppLog.log("file.time ==" + file.time);
                    } else {
                        AppLog.logError("本地图片时间获取错误！！！");
                    }

                    File photoFile = new File(file.path);
                    if (photoFile.exists()) {
                        if (name.length() >= 9) {
                            sb.delete(0, sb.length());
                            sb.append(name.substring(0, 4));
                            sb.append("/");
                            sb.append(name.substring(5, 7));
                            sb.append("/");
                            sb.append(name.substring(7, 9));
                            file.date = sb.toString();
                        } else {
                            AppLog.logError("************get photo date length error************");
                        }
                    }
                }
                // Every directory entry is added, including names none of the patterns could date.
                temp.add(file);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                localPhotos.clear();
                // Same in-place swap as for videos, followed by a redraw in the same UI-thread
                // step.
                localPhotos.addAll(groupByDate(temp));

                ((LocalPhotoFragment) photoFragment).refresh();
                // On the loadLocalMedia path the photo result is posted after the video one by the
                // same worker, so both lists are in place when the edit button is checked.
                updateEditButton();
            }
        });
    }

    /*
     * Formats a duration in milliseconds as mm:ss
     */
    private String formatDuration(String time) {
        // Whole seconds, rounded down, split into minutes and seconds with no hour field: "125400"
        // gives 02:05 and "3725000" gives 62:05. Null or non-numeric input is caught and yields
        // the empty string.
        String duration = "";
        try {
            Long ms = Long.valueOf(time);
            Long s = ms / 1000;
            duration = String.format("%1$02d:%2$02d", s / 60, s % 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Walks the sorted files once, emitting a new flag 5 header whenever the date differs from the
     * previous file's, then the file itself; dates A, A, B give header A, file, file, header B,
     * file. Only neighbours are compared, so a date that reappears later gets a second header.
     */
    public ArrayList<MediaFile> groupByDate(ArrayList<MediaFile> files) {
        MediaFile dateFile = null;
        MediaFile file;

        ArrayList<MediaFile> newList = new ArrayList<>();

        AppLog.log("local original len:" + files.size());
        for (int i = 0; i < files.size(); i++) {
            file = files.get(i);
            // Files whose date was not found (null) share one header.
            if (dateFile == null || !Objects.equals(dateFile.date, file.date)) {
                dateFile = new MediaFile();
                dateFile.date = file.date;
                dateFile.flag = 5; // date header
                AppLog.log("Local add date:" + dateFile.date);
                newList.add(dateFile);
            }
            newList.add(file);
        }
        AppLog.log("local new len:" + newList.size());
        return newList;
    }

    /**
     * Keeps selected entries whose file is still on disk, in list order; a selected file removed
     * from disk is dropped, so the result can be shorter than the selection, or empty.
     */
    public List<String> getSelectedPaths(ArrayList<MediaFile> files) {
        MediaFile f;
        List<String> selectedPath = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            f = files.get(i);
            if (f.selected && new File(f.path).exists()) {
                selectedPath.add(f.path);
            }
        }
        return selectedPath;
    }

    public void deleteSelected() {
        // Videos
        if (editMode && currentTab == 0) {
            boolean exist = false;
            for (MediaFile f : localVideos) { // Check whether anything is selected
                if (f.selected) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                new ButtonDialog(this, getString(R.string.want_del_video)).show();
                return;
            }

            ButtonDialog dialog = new ButtonDialog(this, null, getString(R.string.del_video_confirm), getString(R.string.cancel),
                getString(R.string.ok));
            dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                @Override
                public void onRightClick(DialogInterface dialog) {
                    MediaFile m;
                    // Runs only after confirmation with the right button. Each removal is applied
                    // to the list and the fragment at the same index together, keeping the two in
                    // step, and the file is deleted from the video directory by name.
                    for (int i = 0; i < localVideos.size(); i++) {
                        m = localVideos.get(i);
                        if (m.selected) {
                            localVideos.remove(i);
                            ((LocalVideoFragment) videoFragment).removeItem(i);

                            // Recycles the thumbnail once the row is out of the list and nulls the
                            // field, so the item no longer refers to the recycled bitmap.
                            if (m.thumbnail != null && !m.thumbnail.isRecycled()) {
                                m.thumbnail.recycle();
                                m.thumbnail = null;
                                AppLog.log("bitmap recycle");
                            }

                            File file = new File(StoragePaths.localVideoDir, m.name);
                            file.delete();

                            // Steps back so the shifted entry is revisited, then drops a header
                            // left with no items. Example: [H1, v1, H2, v2] with v1 selected at i
                            // 1 becomes [H1, H2, v2] with i 0; H1 is followed by H2, so it is
                            // removed, i becomes -1 and the loop resumes at index 0.
                            i--;
                            // Tail case: [H1, v1] with v1 selected leaves H1 as the last entry, so
                            // it is removed too.
                            if (localVideos.size() - 1 == i && localVideos.get(i).flag == 5) {
                                localVideos.remove(i);
                                ((LocalVideoFragment) videoFragment).removeItem(i);
                                i--;
                            } else if (localVideos.get(i).flag == 5 && localVideos.get(i + 1).flag == 5) {
                                localVideos.remove(i);
                                ((LocalVideoFragment) videoFragment).removeItem(i);
                                i--;
                            }
                        }
                    }

                    // Toggles edit mode off, which also resets the select-all state;
                    // updateEditButton then hides Edit if both tabs are empty.
                    editBtn.performClick();
                    updateEditButton();
                }

                @Override
                public void onLeftClick(DialogInterface dialog) {
                }
            });
            dialog.show();
        } else if (editMode && currentTab == 1) {
            boolean exist = false;
            for (MediaFile f : localPhotos) { // Check whether anything is selected
                if (f.selected) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                new ButtonDialog(this, getString(R.string.want_del_photo)).show();
                return;
            }

            ButtonDialog dialog = new ButtonDialog(this, null, getString(R.string.del_photo_confirm), getString(R.string.cancel),
                getString(R.string.ok));
            dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                @Override
                public void onRightClick(DialogInterface dialog) {
                    MediaFile m;
                    // Same removal walk as for videos, applied to the photo list, fragment and
                    // directory.
                    for (int i = 0; i < localPhotos.size(); i++) {
                        m = localPhotos.get(i);
                        if (m.selected) {
                            localPhotos.remove(i);
                            ((LocalPhotoFragment) photoFragment).removeItem(i);

                            if (m.thumbnail != null && !m.thumbnail.isRecycled()) {
                                m.thumbnail.recycle();
                                m.thumbnail = null;
                                AppLog.log("bitmap recycle");
                            }

                            File file = new File(StoragePaths.localPhotoDir, m.name);
                            file.delete();

                            i--;
                            if (localPhotos.size() - 1 == i && localPhotos.get(i).flag == 5) {
                                localPhotos.remove(i);
                                ((LocalPhotoFragment) photoFragment).removeItem(i);
                                i--;
                            } else if (localPhotos.get(i).flag == 5 && localPhotos.get(i + 1).flag == 5) {
                                localPhotos.remove(i);
                                ((LocalPhotoFragment) photoFragment).removeItem(i);
                                i--;
                            }
                        }
                    }
                    editBtn.performClick();
                    updateEditButton();
                }

                @Override
                public void onLeftClick(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    /**
     * Returns false and shows the dialog when the router check holds, otherwise true with no UI.
     * The dialog does not repeat the share, so a caller must not share on false.
     */
    public static boolean checkNetworkBeforeShare(final Activity activity) {
        /**
         * While the router is connected, sharing needs another network: offer the Wi-Fi settings
         */
        if (WifiUtil.isRouterConnected(activity)) {
            ButtonDialog dialog = new ButtonDialog(activity, null, activity.getString(R.string.share_need_network),
                activity.getString(R.string.cancel), activity.getString(R.string.ok));
            dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                @Override
                public void onRightClick(DialogInterface dialog) {
                    WifiUtil.openWifiSettings(activity);
                }

                @Override
                public void onLeftClick(DialogInterface dialog) {
                }
            });
            dialog.show();

            return false;
        } else {
            return true;
        }
    }

    public void shareSelected() {
        // Videos
        if (editMode && currentTab == 0) {
            // Only selected files still on disk count, so a selection whose files are gone gets
            // the nothing-selected notice.
            final List<String> selectedPaths = getSelectedPaths(localVideos);
            if (selectedPaths.size() == 0) {
                new ButtonDialog(this, getString(R.string.want_share_video)).show();
            } else {
                if (selectedPaths.size() == 1) {
                    File video = new File(selectedPaths.get(0));
                    // 20 * 1024 * 1024 is 20,971,520 bytes. A single larger video gets a
                    // one-button notice and is shared only when OK is clicked; at or below that
                    // size it is shared at once.
                    if (video.length() > 20 * 1024 * 1024) { // 20 MB
                        ButtonDialog dialog = new ButtonDialog(this, null, getString(R.string.share_video_limited), getString(R.string.ok));
                        dialog.setSingleListener(new ButtonDialog.SingleButtonListener() {
                            @Override
                            public void onSingleClick(DialogInterface dialog) {
                                ShareUtil.shareText(LocalActivity.this, getString(R.string.share), getString(R.string.share),
                                    "video share", selectedPaths.get(0), "video/*");
                                editBtn.performClick();
                            }
                        });
                        dialog.show();
                    } else {
                        ShareUtil.shareText(this, getString(R.string.share), getString(R.string.share), "video share", selectedPaths
                            .get(0), "video/*");
                        editBtn.performClick();
                    }
                } else {
                    // Several videos are shared together whatever their size; the size notice
                    // applies only to a single file.
                    ShareUtil.shareFiles(this, getString(R.string.share), getString(R.string.share), "video share", selectedPaths, "video/*");
                    editBtn.performClick();
                }
            }
        } else if (editMode && currentTab == 1) {
            boolean exist = false;
            // Unlike the video branch, this check tests only the selected flag; files missing from
            // disk are filtered later when the paths are gathered.
            for (MediaFile f : localPhotos) { // Check whether anything is selected
                if (f.selected) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                new ButtonDialog(this, getString(R.string.want_share_photo)).show();
            } else {
                // Only photos pass through the network check; when it fails, edit mode stays on
                // and the selection is kept.
                if (checkNetworkBeforeShare(this)) {
                    AppLog.log("start shareFiles");
                    List<String> selectedPaths = new ArrayList<>();
                    MediaFile f;
                    // Same filter as getSelectedPaths: selected and present on disk.
                    for (int i = 0; i < localPhotos.size(); i++) {
                        f = localPhotos.get(i);
                        if (f.selected && new File(f.path).exists()) {
                            selectedPaths.add(f.path);
                        }
                    }
                    ShareUtil.shareFiles(this, getString(R.string.share), getString(R.string.share), "photo share", selectedPaths, "image/*");
                    editBtn.performClick();
                }
            }
        }
    }
}
