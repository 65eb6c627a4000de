/*
 * Shows the videos and photos stored on a connected camera in two fragments, and lets the user
 * select, download or delete them. Leaving the screen switches the camera out of this mode.
 * Command and list replies all arrive in listListener, and the request code picks the branch: the
 * full listing (3015) or a time search (8013) replaces both lists, a page reply (codeVideoList,
 * codePhotoList) merges into one list, and the reply to code 1 closes the screen. buildMediaList
 * turns raw camera entries into date-grouped lists held in videoList and photoList, which the
 * fragments receive at creation and which are refilled in place. Thumbnails are then fetched from
 * a background thread per list, and downloads run on a MediaDownloadThread whose messages
 * RemoteHandler handles on the UI thread.
 */
package com.garvevel.dvr;

import dialog.ButtonDialog;
import dialog.ProgressBarDialog;
import dialog.ProgressDialog;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.CCKit;
import com.garvevel.cckit.StoragePaths;
import com.garvevel.model.MediaFile;
import com.garvevel.model.ParseResult;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.garvevel.util.MediaDownloadThread;
import com.garvevel.util.PermissionUtil;
import com.garvevel.utils.ResponseParser;
import com.garvevel.wheelview.TimeWheelAdapter;
import com.garvevel.wheelview.WheelView;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity is its own click listener, and onClick dispatches by view id. currentTab (0 video,
 * 1 photo) decides which list every selection, download and delete acts on.
 */
public class RemoteActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout bottomLayout;
    private Button videoButton;
    private Button photoButton;
    private TextView selectButton;
    private TextView editButton;
    private ImageButton backButton;
    private ImageButton downloadButton;
    private ImageButton trashButton;
    private LinearLayout searchLayout;
    private Button cancelButton;
    private Button okButton;
    private LinearLayout videoAndPhotoLayout;
    private WheelView timeWheel;
    private TimeWheelAdapter timeAdapter;
    private Fragment videoFragment;
    private Fragment photoFragment;
    private FragmentManager fragmentManager;
    private ProgressDialog loadingDialog;
    /**
     * Created in onCreate before any download can start. downloadFile and downloadFiles post their
     * first progress and cancel messages to it and hand it to each MediaDownloadThread.
     */
    private RemoteHandler handler;
    /**
     * One task is kept at a time: starting a download, or confirming the progress dialog, cancels
     * the current task and clears this field.
     */
    private MediaDownloadThread downloadTask;
    /**
     * Non-null only while a download is on screen. RemoteHandler dismisses it and sets it back to
     * null on completion, cancel or failure, and ignores later messages once it is null.
     */
    private ProgressBarDialog progressDialog;

    /**
     * Both lists are final and are handed to the fragments in onCreate, so every update clears and
     * refills them instead of reassigning them. Entries with flag 5 are date headers built by
     * buildMediaList; the others carry flag 0 (video) or 1 (photo).
     */
    private final ArrayList<MediaFile> videoList = new ArrayList<MediaFile>();
    private final ArrayList<MediaFile> photoList = new ArrayList<MediaFile>();

    private int currentTab = 0;
    /**
     * Set once in onCreate in the form yy/MM/dd, and compared as text with entry dates to mark a
     * header as today.
     */
    private String todayDate = null;
    /**
     * Counts retries of failed command replies in listListener. The retry block stops at 2, and
     * onResume resets the count to 0.
     */
    private int retryCount = 0;
    /**
     * A shared token set on every thumbnail request, so that one cancelBySign call drops them all
     * together.
     */
    private Object cancelSign = new Object();
    /**
     * Changed only by the edit button's click, so code that has to leave edit mode calls
     * performClick on that button after checking this flag.
     */
    public boolean editMode = false;
    public boolean selectAll = false;
    /**
     * dataChanged is set after any delete, here or in onActivityResult; deleted is set only by
     * deleteSelected.
     */
    public boolean dataChanged = false;
    public boolean deleted = false;
    public boolean downloading = false;
    private boolean searchAllTime = false;
    /**
     * Lets showLoadMoreTip show its toast only once for each activity instance.
     */
    private boolean canShowLoadMoreTip = true;

    /**
     * Set to false before a listing or search is sent. buildMediaList sets the flag for its list
     * back to true, unless the reply holds entries with flag -1.
     */
    public boolean videoLoadComplete = true;
    public boolean photoLoadComplete = true;
    /**
     * Cleared when a page reply, or a 3015 or 8013 reply, has been handled.
     */
    public boolean requesting = false;

    private boolean connected = false;
    /**
     * Request codes passed as the what value of listListener requests, so onSucceed can tell the
     * replies apart. The mode switch in leavePlaybackMode uses the separate code 1.
     */
    private final int codeSwitchMode = 10;
    private final int codeVideoList = 11;
    private final int codePhotoList = 12;

    /**
     * Runs download updates on the thread that created it, which is the UI thread in onCreate. It
     * holds the activity through a WeakReference, so a pending message does not keep a closed
     * screen alive. what 0 updates the progress bar. 1 and 2 close with download_complete, 3
     * closes with download_cancel, 4 closes with the Bundle's msg text, and 5 closes with a
     * memory_not_enough dialog. Each branch also checks isFinishing and a live progressDialog, so
     * a message that arrives after the dialog is closed is dropped.
     */
    private static class RemoteHandler extends Handler {
        private WeakReference<RemoteActivity> ref;

        public RemoteHandler(RemoteActivity p) {
            ref = new WeakReference<>(p);
        }

        /**
         * Returns null once the activity has been collected; handleMessage checks for that before
         * any branch.
         */
        public RemoteActivity getActivity() {
            return ref.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A download can outlive the screen; once it is collected there is nothing to update.
            if (getActivity() == null) {
                return;
            }
            // The five Bundle values go straight to the dialog. downloadFile and downloadFiles
            // send the first update themselves, with percent 0 and index 1.
            if(msg.what == 0) {
                Bundle data = msg.getData();
                if(!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    getActivity().progressDialog.updateProgress(data.getString("hasCompleted")
                            , data.getString("total")
                            , data.getInt("percent")
                            , data.getInt("index")
                            , data.getInt("all"));
                }
            } else if(msg.what == 1) {
                if(!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    // Edit mode is left through the edit button, so the selection is cleared on
                    // the same path as a user tap.
                    if(getActivity().editMode) {
                        // close edit mode
                        getActivity().editButton.performClick();
                    }
                    getActivity().progressDialog.dismiss();
                    getActivity().progressDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                }
            } else if(msg.what == 2) {
                if(!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    if(getActivity().editMode) {
                        // close edit mode
                        getActivity().editButton.performClick();
                    }
                    getActivity().progressDialog.dismiss();
                    getActivity().progressDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                }
            } else if(msg.what == 3) {
                // Sent by the progress dialog's confirm listener after the task is cancelled. Edit
                // mode stays on, so the selection is kept for another try.
                AppLog.info("HANDLE_CODE_CANCEL");
                if(!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    getActivity().progressDialog.dismiss();
                    getActivity().progressDialog = null;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.download_cancel), Toast.LENGTH_SHORT).show();
                }
            } else if(msg.what == 4) {
                if(!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    if(getActivity().editMode) {
                        // close edit mode
                        getActivity().editButton.performClick();
                    }
                    getActivity().progressDialog.dismiss();
                    getActivity().progressDialog = null;
                    // When the message carries no msg string, connect_fail is shown instead.
                    String msgString = msg.getData().getString("msg", getActivity().getString(R.string.connect_fail));
                    Toast.makeText(getActivity(), msgString, Toast.LENGTH_SHORT).show();
                }
            } else if(msg.what == 5) {
                // A dialog is used here instead of a toast, and edit mode is left as it is.
                if(!getActivity().isFinishing() && getActivity().progressDialog != null) {
                    getActivity().progressDialog.dismiss();
                    getActivity().progressDialog = null;
                    new ButtonDialog(getActivity(), getActivity().getString(R.string.memory_not_enough))
                            .show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        AppLog.info("RemoteActivity onCreate");
        // The bottom bar holds the edit actions and stays hidden until edit mode is entered.
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.GONE);

        videoButton = this.findViewById(R.id.video_btn);
        videoButton.setOnClickListener(this);
        photoButton = this.findViewById(R.id.photo_btn);
        photoButton.setOnClickListener(this);
        selectButton = this.findViewById(R.id.select_btn);
        selectButton.setOnClickListener(this);
        editButton = this.findViewById(R.id.edit_btn);
        editButton.setOnClickListener(this);
        backButton = this.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        downloadButton = this.findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(this);
        trashButton = this.findViewById(R.id.trash_btn);
        trashButton.setOnClickListener(this);

        searchLayout = this.findViewById(R.id.search_layout);
        findViewById(R.id.search_btn).setOnClickListener(this);

        cancelButton = this.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        okButton = this.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);

        videoAndPhotoLayout = this.findViewById(R.id.layout_video_and_photo);

        // The wheel's items come from the time-search array. The chosen index is read on OK and
        // mapped to a time window by searchByTime.
        timeWheel = this.findViewById(R.id.wheelView);
        String[] timeChoices = getResources().getStringArray(R.array.array_time_search);
        timeAdapter = new TimeWheelAdapter(this, timeChoices);
        timeWheel.setViewAdapter(timeAdapter);

        // Both fragments get the activity's own lists and are added to the same container. The
        // photo fragment starts hidden to match currentTab 0.
        videoFragment = new RemoteVideoFragment(videoList);
        photoFragment = new RemotePhotoFragment(photoList);
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.container, videoFragment)
                .add(R.id.container, photoFragment)
                .hide(photoFragment)
                .commit();

        // The loading dialog stays up until the first list reply, or a failure, dismisses it.
        handler = new RemoteHandler(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();

        // Formatted in the device's default time zone. Camera dates must use the same text form to
        // match it.
        todayDate = new SimpleDateFormat("yy/MM/dd").format(new Date());
        AppLog.info("todayFormat:" + todayDate);
        int state = CCKit.getInstance().getCameraState().getState();
        if (state == 654) {
            // Code 3015 asks for videos and photos together, and its reply is handled in the
            // 3015/8013 branch of listListener.
            requestFileList();
            videoLoadComplete = false;
            photoLoadComplete = false;
        } else {
            requestFileList();
            videoLoadComplete = false;
            photoLoadComplete = false;
        }

        // getExtras returns null for an intent with no extras, so this screen has to be started
        // with the isConnected extra. Only the video fragment receives the flag.
        Bundle bundle = getIntent().getExtras();
        connected = bundle.getBoolean("isConnected");
        Bundle args = new Bundle();
        args.putBoolean("isConnected", connected);
        videoFragment.setArguments(args);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each visit starts with a fresh retry budget for failed command replies.
        retryCount = 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same path as the back button: queued thumbnails are cancelled and the
        // mode switch is sent. Returning false without calling the superclass skips the default
        // back handling, so the screen closes only when the switch reply calls finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelAndLeavePlaybackMode();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tab button acts only when the other tab is shown. It swaps both buttons' styles
            // and shows the matching fragment.
            case R.id.video_btn:
                if (currentTab == 1) {
                    currentTab = 0;
                    videoButton.setBackgroundResource(R.drawable.bg_video_pressed);
                    videoButton.setTextColor(getResources().getColor(R.color.color_txt_black));
                    photoButton.setBackgroundResource(R.drawable.bg_photo_normal);
                    photoButton.setTextColor(getResources().getColor(R.color.color_txt_white));
                    fragmentManager.beginTransaction().hide(photoFragment).show(videoFragment).commit();
                }
                break;
            case R.id.photo_btn:
                if (currentTab == 0) {
                    currentTab = 1;
                    videoButton.setBackgroundResource(R.drawable.bg_video_normal);
                    videoButton.setTextColor(getResources().getColor(android.R.color.white));
                    photoButton.setBackgroundResource(R.drawable.bg_photo_pressed);
                    photoButton.setTextColor(getResources().getColor(android.R.color.black));
                    fragmentManager.beginTransaction().show(photoFragment).hide(videoFragment).commit();
                }
                break;
            // Toggles the selection of every non-header entry in the current tab's list.
            case R.id.select_btn:
                selectAll = !selectAll;
                if (selectAll) {
                    selectButton.setText(getString(R.string.deselect_all));
                    setAllSelected(true);
                } else {
                    selectButton.setText(getString(R.string.select_all));
                    setAllSelected(false);
                }
                break;
            // Entering edit mode disables both tab buttons, so the tab cannot change while items
            // are selected. The text of the tab that is not shown is dimmed.
            case R.id.edit_btn:
                editMode = !editMode;
                if (editMode) {
                    videoAndPhotoLayout.setBackgroundResource(R.drawable.bg_layout_segment_unable);
                    bottomLayout.setVisibility(View.VISIBLE);
                    editButton.setText(getString(R.string.cancel));
                    backButton.setVisibility(View.GONE);
                    if (currentTab == 0) {
                        photoButton.setTextColor(Color.parseColor("#343C4B"));
                        // size includes date headers, so any loaded content shows the select-all
                        // button with its default text.
                        if (videoList.size() > 0) {
                            selectButton.setText(getString(R.string.select_all));
                            selectButton.setVisibility(View.VISIBLE);
                        } else {
                            if (selectButton.isShown()) {
                                selectButton.setVisibility(View.GONE);
                            }
                        }
                    } else if (currentTab == 1) {
                        videoButton.setTextColor(Color.parseColor("#343C4B"));
                        if (photoList.size() > 0) {
                            selectButton.setText(getString(R.string.select_all));
                            selectButton.setVisibility(View.VISIBLE);
                        } else {
                            if (selectButton.isShown()) {
                                selectButton.setVisibility(View.GONE);
                            }
                        }
                    }
                    downloadButton.setVisibility(View.VISIBLE);
                    trashButton.setVisibility(View.VISIBLE);
                    videoButton.setEnabled(false);
                    photoButton.setEnabled(false);
                } else {
                    videoAndPhotoLayout.setBackgroundResource(R.drawable.bg_layout_segment);
                    bottomLayout.setVisibility(View.GONE);
                    editButton.setText(getString(R.string.edit));
                    selectButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    trashButton.setVisibility(View.GONE);
                    videoButton.setEnabled(true);
                    photoButton.setEnabled(true);
                    setAllSelected(false);
                    selectAll = false;
                    if (currentTab == 0) {
                        videoButton.setTextColor(getResources().getColor(R.color.color_txt_black));
                        photoButton.setTextColor(getResources().getColor(R.color.color_txt_white));
                    } else if (currentTab == 1) {
                        videoButton.setTextColor(getResources().getColor(android.R.color.white));
                        photoButton.setTextColor(getResources().getColor(android.R.color.black));
                    }
                }
                break;
            case R.id.search_btn:
                searchLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.download_btn:
                downloadSelected();
                break;
            case R.id.trash_btn:
                deleteSelected();
                break;
            case R.id.back_btn:
                cancelAndLeavePlaybackMode();
                break;
            case R.id.cancel_btn:
                searchLayout.setVisibility(View.GONE);
                break;
            // The searched window replaces both lists when the 8013 reply arrives, so both are
            // marked not loaded first.
            case R.id.ok_btn:
                searchLayout.setVisibility(View.GONE);
                int item = timeWheel.getCurrentItem();
                AppLog.info("item:" + item);
                loadingDialog.setMessage(getString(R.string.processing));
                loadingDialog.show();
                videoLoadComplete = false;
                photoLoadComplete = false;
                // Item 0 is the widest window in searchByTime, two years back.
                if(item == 0) {
                    searchAllTime = true;
                }
                searchByTime(item);
                break;
            default:
                break;
        }
    }

    /**
     * Flag 5 entries are date headers and are skipped. Only the current tab's list is changed, and
     * then its fragment is redrawn.
     */
    private void setAllSelected(boolean selected) {
        if (currentTab == 0) {
            for (MediaFile bean : videoList) {
                if (bean.flag != 5) {
                    bean.selected = selected;
                }
            }
            if(searchAllTime) {
                ((RemoteVideoFragment)videoFragment).refreshList();
            } else {
                ((RemoteVideoFragment)videoFragment).refreshList();
            }
        } else {
            for (MediaFile bean : photoList) {
                if (bean.flag != 5) {
                    bean.selected = selected;
                }
            }
            if(searchAllTime) {
                ((RemotePhotoFragment)photoFragment).refreshList();
            } else {
                ((RemotePhotoFragment)photoFragment).refreshList();
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    public void hideEditIfEmpty() {
        if (videoList.size() == 0 && photoList.size() == 0) {
            editButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets selectAll and the button text from the current list. Any real entry (flag 0 for videos,
     * flag 1 for photos) that is not selected means select_all is offered. An empty list, or one
     * with only headers, counts as all selected and shows deselect_all.
     */
    public void refreshSelectAllText() {
        if (currentTab == 0) {
            boolean hasUnselected = false;
            for (MediaFile bean : videoList) {
                if ((bean.flag == 0) && (!bean.selected)) {
                    hasUnselected = true;
                    break;
                }
            }
            if (hasUnselected) {
                selectAll = false;
                selectButton.setText(getString(R.string.select_all));
            } else {
                selectAll = true;
                selectButton.setText(getString(R.string.deselect_all));
            }
        } else {
            boolean hasUnselected = false;
            for (MediaFile bean : photoList) {
                if ((bean.flag == 1) && (!bean.selected)) {
                    hasUnselected = true;
                    break;
                }
            }
            if (hasUnselected) {
                selectAll = false;
                selectButton.setText(getString(R.string.select_all));
            } else {
                selectAll = true;
                selectButton.setText(getString(R.string.deselect_all));
            }
        }
    }

    private void showLoadMoreTip() {
        if(canShowLoadMoreTip) {
            canShowLoadMoreTip = false;
            Toast.makeText(this, getString(R.string.load_more_pull), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 1 and RESULT_OK carries in pos the photoList index of a photo
        // to delete. The delete command is sent and the entry is removed locally at once, without
        // waiting for the camera's reply.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            int index = data.getIntExtra("pos", 0);
            MediaFile bean = photoList.get(index);
            dataChanged = true;
            CameraCommands.sendFileCommand(4003, bean.folderPath, 4003, listListener);
            photoList.remove(index);
            ((RemotePhotoFragment)photoFragment).removeItem(index);
            // After the removal, index points at the entry before the deleted one. A header that
            // is left last, or that sits right before another header, has no photos under it and
            // is removed too. Example: [H1, p1, H2, p2] with pos 1 becomes [H1, H2, p2]; index 0
            // is H1 followed by H2, so H1 is removed, leaving [H2, p2].
            index = index - 1;
            if (photoList.size() - 1 == index && (photoList.get(index).flag == 5)) {
                photoList.remove(index);
                ((RemotePhotoFragment)photoFragment).removeItem(index);
            } else if (photoList.get(index).flag == 5 && (photoList.get(index + 1).flag == 5)) {
                photoList.remove(index);
                ((RemotePhotoFragment)photoFragment).removeItem(index);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the download queue held by CCKit when the screen is destroyed.
        CCKit.getInstance().releaseDownloadQueue();
    }

    /**
     * One listener for all command and list replies. what is the request code given when the
     * request was queued.
     */
    private OnResponseListener<String> listListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {
            AppLog.info("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // headResult only feeds the log line, with the response code and the network time in
            // milliseconds.
            int responseCode = response.getHeaders().getResponseCode();
            String headResult = String.format(Locale.getDefault(),
                    "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
            String result = response.get();

            AppLog.info("Remote onSucceed what:" + what + ", responseCode:" + responseCode
                    + ", headResult:" + headResult + ", result:\n" + result);
            String status = null;
            // status stays null when the reply cannot be parsed or has no status. The mode-switch
            // branches then show switch_mode_fail, and the list branches parse the body as a
            // normal reply.
            ParseResult parseResult = ResponseParser.parse(result);
            if (parseResult != null && parseResult.status != null) {
                status = parseResult.status;
            }

            // Entered for a non-null status other than "0" while fewer than two retries have been
            // made. A "-22" reply to any request, or "-256" to a mode switch, sends command 3035
            // first. Replies to 3035 have no branch of their own below.
            if (status != null && !status.equals("0")) {
                if(retryCount < 2) {
                    if (status.equals("-22")
                            || ((what == codeSwitchMode || what == 1) && status.equals("-256"))) {
                        retryCount++;
                        CameraCommands.sendCommand(3035, 3035, listListener);
                    } else if (what == 1) {
                        retryCount++;
                    }
                    // A failed mode switch, whatever its status, is retried by sending the switch
                    // again. After two retries it falls through and shows switch_mode_fail.
                    if (what == 1) {
                        // Auto switch mode.
                        leavePlaybackMode();
                        return;
                    }
                }
            }

            // On success the camera state becomes 1, and the screen closes after a 500 ms pause on
            // a worker thread. The dismiss and finish run back on the UI thread.
            if (what == 1) {
                if (status != null && status.equals("0")) {
                    CCKit.getInstance().getCameraState().setState(1);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        finish();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // Reached at once for a null status, or after the retries are used up.
                    if(!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    new ButtonDialog(RemoteActivity.this
                            , getString(R.string.switch_mode_fail)).show();
                }
            } else if (what == codeSwitchMode) {
                if (status != null && status.equals("0")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        finish();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    if(!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    new ButtonDialog(RemoteActivity.this
                            , getString(R.string.switch_mode_fail)).show();
                }
            } else if (what == codeVideoList) {
                // A "-256" reply to a video page falls back to an 8013 search from 0 to now in
                // epoch seconds ("0-T"). requesting stays set until that 8013 reply has been
                // handled.
                if (status != null && status.equals("-256")) {
                    String timeString = "0-" + String.valueOf(System.currentTimeMillis()/1000);
                    Request<String> request = CCKit.getInstance().createStringRequest("http://192.168.1.254/?");
                    request
                            .add("custom", "1")
                            .add("cmd", 8013)
                            .add("str", timeString);
                    CCKit.getInstance().addRequest(8013, request, listListener);
                } else {
                    if(!isFinishing()) {
                        // A page is merged: the old entries plus the new ones go through
                        // buildMediaList, which skips the old headers and rebuilds them. Example:
                        // [H(d1), a] plus new [b(d1), c(d2)] gives [H(d1), a, b, H(d2), c]. Old
                        // entries keep their thumbnails, so loadVideoThumbnails only fetches the
                        // new ones.
                        parseResult = ResponseParser.parseList(result);
                        if (parseResult != null && parseResult.getFiles() != null) {
                            ArrayList<MediaFile> retList = new ArrayList<>();
                            retList.addAll(videoList);
                            retList.addAll(parseResult.getFiles());
                            retList = buildMediaList(0, retList);
                            videoList.clear();
                            videoList.addAll(retList);
                            ((RemoteVideoFragment)videoFragment).refreshList();
                            if(canShowLoadMoreTip && videoList.size() > 0) {
                                showLoadMoreTip();
                            }
                            loadVideoThumbnails();
                        }

                        if(!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    // Cleared whether or not the list was applied.
                    requesting = false;
                }
            } else if (what == codePhotoList) {
                // Photos come from getThumbnails of the parsed reply, while videos come from
                // getFiles.
                if (status != null && status.equals("-256")) {
                    // Unlike the video list, a "-256" photo reply triggers no fallback request. It
                    // clears requesting, so a later scroll can ask again.
                    requesting = false;
                    return;
                } else {
                    if(!isFinishing()) {
                        parseResult = ResponseParser.parseList(result);
                        if (parseResult != null && parseResult.getThumbnails() != null) {
                            ArrayList<MediaFile> retList = new ArrayList<>();
                            retList.addAll(photoList);
                            retList.addAll(parseResult.getThumbnails());
                            retList = buildMediaList(1, retList);
                            photoList.clear();
                            photoList.addAll(retList);
                            ((RemotePhotoFragment)photoFragment).refreshList();
                            if(canShowLoadMoreTip && photoList.size() > 0) {
                                showLoadMoreTip();
                            }
                            loadPhotoThumbnails();
                        }

                        if(!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        hideEditIfEmpty();
                    }
                    requesting = false;
                }
            } else if (what == 3015 || what == 8013) {
                // An 8013 reply also ends a video page request that fell back to it.
                requesting = false;
                // Both lists are replaced, not merged. Files and thumbnails are each sorted by
                // name, descending, before headers are built. A header is added whenever the date
                // changes between neighbours, so entries with one date form a single group only
                // when the name order keeps them together.
                if(!isFinishing()) {
                    ArrayList<MediaFile> retList = new ArrayList<>();
                    parseResult = ResponseParser.parseList(result);
                    if (parseResult != null && parseResult.getFiles() != null) {
                        Collections.sort(parseResult.getFiles(), new Comparator() {
                            // Descending order by name.
                            public int compareFiles(MediaFile f1, MediaFile f2) {
                                String name1 = f1.name;
                                String name2 = f2.name;
                                return name2.compareTo(name1);
                            }

                            public int compare(Object o1, Object o2) {
                                return compareFiles((MediaFile) o1, (MediaFile) o2);
                            }
                        });
                        retList = buildMediaList(0, parseResult.getFiles());
                    }
                    // This also runs when the reply has no files. retList is then still empty and
                    // the video list is cleared.
                    videoList.clear();
                    videoList.addAll(retList);
                    ((RemoteVideoFragment)videoFragment).refreshList();
                    loadVideoThumbnails();

                    if (parseResult != null && parseResult.getThumbnails() != null) {
                        Collections.sort(parseResult.getThumbnails(), new Comparator() {
                            // Descending order by name.
                            public int compareFiles(MediaFile f1, MediaFile f2) {
                                String name1 = f1.name;
                                String name2 = f2.name;
                                return name2.compareTo(name1);
                            }

                            public int compare(Object o1, Object o2) {
                                return compareFiles((MediaFile) o1, (MediaFile) o2);
                            }
                        });
                        retList = buildMediaList(1, parseResult.getThumbnails());
                    } else {
                        // retList still holds the video entries at this point. Clearing it keeps
                        // them out of the photo list when the reply has no thumbnails; videoList
                        // already has its own copies of the references.
                        retList.clear();
                    }
                    photoList.clear();
                    photoList.addAll(retList);
                    ((RemotePhotoFragment)photoFragment).refreshList();

                    if(!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadPhotoThumbnails();
                    hideEditIfEmpty();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Only the loading dialog is closed. The lists, requesting and the load flags keep
            // their values.
            if(!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            AppLog.error("Error:" + response.getException().getMessage());
        }

        @Override
        public void onFinish(int what) {
            AppLog.info("onFinish what:" + what);
        }
    };

    /**
     * Turns camera entries into the list the fragments show. Mode 0 (video) sets flag 0 on each
     * entry and mode 1 (photo) sets flag 1. A header entry with flag 5 and only a date goes in
     * front of each run of entries that share a date. A list that arrives marks that list as
     * loaded, unless entries with flag -1, which are dropped, mark it as not fully loaded. Existing
     * headers are skipped so they can be rebuilt.
     */
    public ArrayList<MediaFile> buildMediaList(int mode, ArrayList<MediaFile> originList) {
        ArrayList<MediaFile> retList = new ArrayList<>();
        // The chosen list's flag is set to true up front. Any flag -1 entry met below turns it
        // back to false.
        if (mode == 0) {
            videoLoadComplete = true;
        } else {
            photoLoadComplete = true;
        }

        AppLog.info("remote original len:" + originList.size());
        if(mode == 0) {
            // tmpHeader is the header of the current run, and a new one starts whenever an entry's
            // date differs from it. Example: dates d1, d1, d2 give [H(d1), e1, e2, H(d2), e3],
            // five entries in all.
            MediaFile tmpHeader = null;
            for (int i = 0; i < originList.size(); i++) {
                MediaFile bean = originList.get(i);
                if(bean.flag == -1) {
                    videoLoadComplete = false;
                } else if(bean.flag != 5) {
                    // Add header (date), not include the lines with date only.
                    if(tmpHeader == null) {
                        tmpHeader = new MediaFile();
                        tmpHeader.date = bean.date;
                        // Only the first real entry is compared with todayDate ("yy/MM/dd"), and
                        // the flag is set on its header, which then reads "today". The date text
                        // from the camera must use the same format for the match to work.
                        if (bean.date.equals(todayDate)) {
                            tmpHeader.isToday = true;
                        }
                        tmpHeader.flag = 5;
                        AppLog.info("1 Remote Video: add date:" + tmpHeader.date);
                        retList.add(tmpHeader);
                    } else if(!tmpHeader.date.equals(bean.date)) {
                        tmpHeader = new MediaFile();
                        tmpHeader.date = bean.date;
                        tmpHeader.flag = 5;
                        AppLog.info("2 Remote Video: add date:" + tmpHeader.date);
                        retList.add(tmpHeader);
                    }
                    AppLog.info("Remote Video fPath:" + bean.folderPath);
                    // Videos whose folder path contains RO are marked locked, and deleteSelected
                    // leaves locked videos alone. Photos get no such check.
                    if (bean.folderPath != null && bean.folderPath.contains("RO")) {
                        bean.locked = true;
                    }
                    // The folder path's drive prefix is replaced with the camera's HTTP host and
                    // backslashes become slashes. Thumbnail requests append their query to this
                    // path.
                    bean.path = bean.folderPath.replace("A:", "http://192.168.1.254").replace("\\", "/");
                    // The camera's flag is overwritten with 0, so selection and select-all checks
                    // treat the entry as a video.
                    bean.flag = 0;
                    retList.add(bean);
                }
            }
        } else if(mode == 1) {
            MediaFile tmpHeader = null;
            for (int i = 0; i < originList.size(); i++) {
                MediaFile bean = originList.get(i);
                if (bean.flag == -1) {
                    photoLoadComplete = false;
                } else if(bean.flag != 5) {
                    // Add header (date), not include the lines with date only.
                    if(tmpHeader == null) {
                        tmpHeader = new MediaFile();
                        tmpHeader.date = bean.date;
                        if(bean.date.equals(todayDate)) {
                            tmpHeader.isToday = true;
                        }
                        tmpHeader.flag = 5;
                        AppLog.info("1 Remote Photo: add date:" + tmpHeader.date);
                        retList.add(tmpHeader);
                    } else if(!tmpHeader.date.equals(bean.date)) {
                        tmpHeader = new MediaFile();
                        tmpHeader.date = bean.date;
                        tmpHeader.flag = 5;
                        AppLog.info("2 Remote Photo: add date:" + tmpHeader.date);
                        retList.add(tmpHeader);
                    }
                    // Same path rewrite as for videos. Flag 1 then marks the entry as a photo for
                    // refreshSelectAllText.
                    bean.path = bean.folderPath.replace("A:", "http://192.168.1.254").replace("\\", "/");
                    bean.flag = 1;
                    retList.add(bean);
                }
            }
        }
        AppLog.info("remote new len:" + retList.size());
        return retList;
    }

    /**
     * Queues one image request for each entry that has no thumbnail. Headers and entries that
     * already have one are skipped, but they still advance position, so each request's what is the
     * entry's index in videoList at copy time. Example: [H, v1, v2] queues v1 as 1 and v2 as 2.
     */
    private void loadVideoThumbnails() {
        // The thread walks a copy, because a later list reply refills videoList on the UI thread.
        final ArrayList<MediaFile> list = new ArrayList<>(videoList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int position = 0;
                for(MediaFile bean : list) {
                    if(bean.flag == 5) {
                        position++;
                        continue;
                    }
                    if(bean.thumbnail == null) {
                        Request<Bitmap> imageRequest = CCKit.getInstance()
                                .createImageRequest(bean.path + "/?custom=1&cmd=4001");
                        imageRequest.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
                        // The shared cancelSign lets cancelAndLeavePlaybackMode drop every queued
                        // thumbnail request at once.
                        imageRequest.setCancelSign(cancelSign);
                        CCKit.getInstance().addRequest(position, imageRequest, videoThumbListener);
                    }
                    position++;
                }
            }
        }).start();
    }

    /**
     * Same as loadVideoThumbnails, for photoList; replies go to photoThumbListener.
     */
    private void loadPhotoThumbnails() {
        final ArrayList<MediaFile> list = new ArrayList<>(photoList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int position = 0;
                for(MediaFile bean : list) {
                    if(bean.flag == 5) {
                        position++;
                        continue;
                    }
                    if(bean.thumbnail == null) {
                        Request<Bitmap> imageRequest = CCKit.getInstance()
                                .createImageRequest(bean.path + "/?custom=1&cmd=4001");
                        imageRequest.setCacheMode(CacheMode.NONE_CACHE_REQUEST_NETWORK);
                        imageRequest.setCancelSign(cancelSign);
                        CCKit.getInstance().addRequest(position, imageRequest, photoThumbListener);
                    }
                    position++;
                }
            }
        }).start();
    }

    /**
     * The page size comes from the edit_device preferences: 10 videos unless video_number is
     * stored. The range runs from 0 to now in milliseconds, and the reply is handled under
     * codeVideoList.
     */
    public void requestVideoList() {
        SharedPreferences sp = getSharedPreferences("edit_device", MODE_PRIVATE);
        int limit = sp.getInt("video_number", 10);
        CameraCommands.getVideos(0L, System.currentTimeMillis(), limit, codeVideoList, listListener);
    }

    /**
     * Same for photos, with photo_number defaulting to 20 and the reply handled under
     * codePhotoList.
     */
    public void requestPhotoList() {
        SharedPreferences sp = getSharedPreferences("edit_device", MODE_PRIVATE);
        int limit = sp.getInt("photo_number", 20);
        CameraCommands.queryPhotosBefore(0L, System.currentTimeMillis(), limit, codePhotoList, listListener);
    }

    /**
     * what is the list index chosen in loadPhotoThumbnails. It is checked against the current size
     * because the list may have shrunk since the request was queued. The bitmap goes to the entry
     * at that index, and only that row is redrawn.
     */
    private OnResponseListener<Bitmap> photoThumbListener = new OnResponseListener<Bitmap>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response) {
            AppLog.info("onBitmapResponseListener position:" + what + ", took time:" + response.getNetworkMillis()
                    + ",  cache:" + response.isFromCache());
            if(what < photoList.size()) {
                photoList.get(what).thumbnail = response.get();
                ((RemotePhotoFragment)photoFragment).refreshItem(what);
            }
        }

        // A failed thumbnail leaves thumbnail null, so the next load for this list asks for it
        // again.
        @Override
        public void onFailed(int what, Response<Bitmap> response) {
            AppLog.error("====================onBitmapResponseListener====================\n" +
                    "error requestCode:" + what);
        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * Same as photoThumbListener, for videoList and the video fragment.
     */
    private OnResponseListener<Bitmap> videoThumbListener = new OnResponseListener<Bitmap>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<Bitmap> response) {
            AppLog.info("onVideoBitmapResponseListener position:" + what + ", took time:" + response.getNetworkMillis()
                    + ",  cache:" + response.isFromCache());
            if(what < videoList.size()) {
                videoList.get(what).thumbnail = response.get();
                ((RemoteVideoFragment)videoFragment).refreshItem(what);
            }
        }

        @Override
        public void onFailed(int what, Response<Bitmap> response) {
            AppLog.error("====================onBitmapResponseListener====================\n" +
                    "error requestCode:" + what);
        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * Drops every queued thumbnail request that carries cancelSign, then asks the camera to leave
     * this mode. Both the back key and the back button come here.
     */
    private void cancelAndLeavePlaybackMode() {
        CCKit.getInstance().cancelBySign(cancelSign);
        leavePlaybackMode();
    }

    /**
     * Shows the switch_mode text and sends command 3001 with value 1 under request code 1. The
     * reply in listListener either closes the screen or shows a failure dialog, and the retry
     * block calls this method again.
     */
    public void leavePlaybackMode() {
        if(loadingDialog != null) {
            loadingDialog.setMessage(getString(R.string.switch_mode));
            loadingDialog.show();
        }
        CameraCommands.sendCommandWithParam(1, 3001, 1, listListener);
    }

    /**
     * Asks for the full listing under code 3015. Both lists are replaced when the reply arrives.
     */
    public void requestFileList() {
        CameraCommands.queryInfo(3015, listListener);
    }

    /**
     * Both calendars start at now, and only the begin time is moved back. Item 0 goes back two
     * years, 1 two hours, 2 ninety minutes, 3 sixty, 4 thirty and 5 ten minutes; any other item
     * leaves begin equal to end. The string is "begin-end" in epoch seconds, so item 4 at time T
     * gives (T-1800)-T. The reply is handled in the 3015/8013 branch.
     */
    public void searchByTime(int position) {
        Calendar calendarB = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        Calendar calendarE = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        if (position == 0) {
            calendarB.add(Calendar.YEAR, -2);
        } else if (position == 1) {
            calendarB.add(Calendar.HOUR, -2);
        } else if (position == 2) {
            calendarB.add(Calendar.MINUTE, -90);
        } else if (position == 3) {
            calendarB.add(Calendar.MINUTE, -60);
        } else if (position == 4) {
            calendarB.add(Calendar.MINUTE, -30);
        } else if (position == 5) {
            calendarB.add(Calendar.MINUTE, -10);
        }

        String timeString = calendarB.getTimeInMillis() / 1000 + "-" + calendarE.getTimeInMillis() / 1000;
        CameraCommands.sendStringCommand(8013, timeString, 8013, listListener);
    }

    public void downloadSelected() {
        // Storage permission is checked only on API 23 to 28. When it is missing, it is requested
        // with code 20 and this call downloads nothing.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)) {
            if(!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 20);
                return;
            }
        }

        if (editMode && currentTab == 0) {
            final ArrayList<MediaFile> tmpVList = new ArrayList<>();
            boolean hasSelected = false;
            for (MediaFile bean : videoList) {
                if (bean.selected) {
                    // Selected videos that already exist in the video folder (checked by fileName)
                    // are left out. The user is told only when nothing is left to fetch.
                    File f = new File(StoragePaths.localVideoDir, bean.fileName);
                    if(!f.exists()) {
                        tmpVList.add(bean);
                    }
                    hasSelected = true;
                }
            }

            // Tells "nothing selected" apart from "every selected file is already on the device".
            if(!hasSelected) {
                new ButtonDialog(this, getString(R.string.want_download_video)).show();
                return;
            }
            if(tmpVList.size() < 1) {
                new ButtonDialog(this, getString(R.string.file_exist)).show();
                return;
            }

            ButtonDialog dialog = new ButtonDialog(this
                    , null
                    , getString(R.string.download_video_confirm)
                    , getString(R.string.cancel)
                    , getString(R.string.ok));

            dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                @Override
                public void onRightClick(DialogInterface dialog) {
                    // tmpVList is a separate list built before the dialog opened, so the download
                    // uses the selection as it was at that moment.
                    downloadFiles(tmpVList);
                }

                @Override
                public void onLeftClick(DialogInterface dialog) {

                }
            });

            dialog.show();
        } else if (editMode && (currentTab == 1)) {
            final ArrayList<MediaFile> tmpPList = new ArrayList<>();
            boolean hasSelected = false;
            // Photos are checked by name in the photo folder, while videos are checked by
            // fileName.
            for (MediaFile bean : photoList) {
                if (bean.selected) {
                    boolean isExisted = false;
                    File f = new File(StoragePaths.localPhotoDir, bean.name);
                    isExisted = f.exists();
                    if (!isExisted) {
                        tmpPList.add(bean);
                    }
                    hasSelected = true;
                }
            }
            if (!hasSelected) {
                new ButtonDialog(this, getString(R.string.want_download_photo)).show();
                return;
            }
            if (tmpPList.size() < 1) {
                new ButtonDialog(this, getString(R.string.file_exist)).show();
                return;
            }
            ButtonDialog dialog = new ButtonDialog(this
                    , null
                    , getString(R.string.download_photo_confirm)
                    , getString(R.string.cancel)
                    , getString(R.string.ok));

            dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                @Override
                public void onRightClick(DialogInterface dialog) {
                    downloadFiles(tmpPList);
                }

                @Override
                public void onLeftClick(DialogInterface dialog) {

                }
            });

            dialog.show();
        }
    }

    public void deleteSelected() {
        // For videos, only selected entries that are not locked count, and only those are deleted.
        // If every selected video is locked, select_no_lock is shown.
        if (editMode && currentTab == 0) {
            boolean hasSelected = false;
            for (MediaFile bean : videoList) {
                if (!bean.locked && bean.selected) {
                    hasSelected = true;
                    break;
                }
            }
            if (!hasSelected) {
                new ButtonDialog(this, getString(R.string.select_no_lock)).show();
                return;
            }

            ButtonDialog dialog = new ButtonDialog(this
                    , null
                    , getString(R.string.del_video_confirm)
                    , getString(R.string.cancel)
                    , getString(R.string.ok));

            dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                @Override
                public void onRightClick(DialogInterface dialog) {
                    // Each match sends a delete command and is removed locally at once; i-- keeps
                    // the loop on the entry that slides into its place. After the removal, i
                    // points at the previous entry, and a header left last, or right before
                    // another header, is removed too. Example: deleting a from [H1, a, H2, b]
                    // gives [H1, H2, b], then H1 is dropped, leaving [H2, b].
                    MediaFile bean;
                    for (int i = 0; i < videoList.size(); i++) {
                        bean = videoList.get(i);
                        if (!bean.locked && bean.selected) {
                            CameraCommands.sendFileCommand(4003, bean.folderPath, 4003, listListener);
                            videoList.remove(i);
                            ((RemoteVideoFragment)videoFragment).removeItem(i);
                            i--;
                            if (videoList.size() - 1 == i && (videoList.get(i).flag == 5)) {
                                videoList.remove(i);
                                ((RemoteVideoFragment)videoFragment).removeItem(i);
                                i--;
                            } else if ((videoList.get(i).flag == 5)
                                    && (videoList.get(i + 1).flag == 5)) {
                                videoList.remove(i);
                                ((RemoteVideoFragment)videoFragment).removeItem(i);
                                i--;
                            }
                        }
                    }
                    // The edit button's click leaves edit mode, which clears the remaining
                    // selection, including locked videos that were left in place.
                    deleted = true;
                    dataChanged = true;
                    editButton.performClick();
                    hideEditIfEmpty();
                }

                @Override
                public void onLeftClick(DialogInterface dialog) {

                }
            });
            dialog.show();
        } else if (editMode && (currentTab == 1)) {
            // Any selected photo counts; there is no lock check for photos.
            boolean hasSelected = false;
            for (MediaFile bean : photoList) {
                if (bean.selected) {
                    hasSelected = true;
                    break;
                }
            }
            if (!hasSelected) {
                new ButtonDialog(this, getString(R.string.want_del_photo)).show();
                return;
            }

            ButtonDialog dialog = new ButtonDialog(this
                    , null
                    , getString(R.string.del_photo_confirm)
                    , getString(R.string.cancel)
                    , getString(R.string.ok));

            dialog.setMultiListener(new ButtonDialog.ButtonClickListener() {
                @Override
                public void onRightClick(DialogInterface dialog) {
                    MediaFile bean;
                    deleted = true;
                    // Same removal and header cleanup as for videos.
                    for (int i = 0; i < photoList.size(); i++) {
                        bean = photoList.get(i);
                        if (bean.selected) {
                            CameraCommands.sendFileCommand(4003, bean.folderPath, 4003, listListener);
                            photoList.remove(i);
                            ((RemotePhotoFragment)photoFragment).removeItem(i);
                            i--;
                            if (photoList.size() - 1 == i && (photoList.get(i).flag == 5)) {
                                photoList.remove(i);
                                ((RemotePhotoFragment)photoFragment).removeItem(i);
                                i--;
                            } else if ((photoList.get(i).flag == 5)
                                    && (photoList.get(i + 1).flag == 5)) {
                                photoList.remove(i);
                                ((RemotePhotoFragment)photoFragment).removeItem(i);
                                i--;
                            }
                        }
                    }
                    dataChanged = true;
                    editButton.performClick();
                    hideEditIfEmpty();
                }

                @Override
                public void onLeftClick(DialogInterface dialog) {

                }
            });
            dialog.show();
        }
    }

    /**
     * Downloads one entry. Unlike downloadSelected, it does not check for an existing local copy.
     */
    public void downloadFile(MediaFile bean) {
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)) {
            if(!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 20);
                return;
            }
        }

        // A progress dialog that is still showing is closed and replaced, so one dialog is tracked
        // at a time.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressBarDialog(this);
        progressDialog.show();
        // Back does not close it. Its confirm listener cancels the task and posts what 3, so
        // RemoteHandler closes the dialog with download_cancel.
        progressDialog.setCancelable(false);
        progressDialog.setConfirmListener(new ProgressBarDialog.ConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                if(downloadTask != null) {
                    downloadTask.cancel();
                    downloadTask = null;
                }
                handler.obtainMessage(3).sendToTarget();
            }
        });

        ArrayList<MediaFile> list = new ArrayList<>();
        list.add(bean);
        // First progress update before the task starts: "--" done, total is the first file's size,
        // percent 0, file 1 of all.
        Bundle data = new Bundle();
        data.putString("hasCompleted", "--");
        data.putString("total", String.valueOf(list.get(0).size));
        data.putInt("percent", 0);
        data.putInt("index", 1);
        data.putInt("all", list.size());
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.setData(data);
        msg.sendToTarget();

        // A running task is cancelled before the new one takes its place.
        if(downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        downloadTask = new MediaDownloadThread(handler, list);
        downloadTask.start();
    }

    /**
     * Same flow as downloadFile, for several entries. The list must not be empty, because the
     * first entry's size seeds the progress; downloadSelected calls this only after checking the
     * size.
     */
    private void downloadFiles(ArrayList<MediaFile> list) {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressBarDialog(this);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setConfirmListener(new ProgressBarDialog.ConfirmListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                if(downloadTask != null) {
                    downloadTask.cancel();
                    downloadTask = null;
                }
                handler.obtainMessage(3).sendToTarget();
            }
        });

        Bundle data = new Bundle();
        data.putString("hasCompleted", "--");
        data.putString("total", String.valueOf(list.get(0).size));
        data.putInt("percent", 0);
        data.putInt("index", 1);
        data.putInt("all", list.size());
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.setData(data);
        msg.sendToTarget();

        if(downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        // The thread is given the handler, and RemoteHandler understands what values 0 to 5.
        downloadTask = new MediaDownloadThread(handler, list);
        downloadTask.start();
    }
}
