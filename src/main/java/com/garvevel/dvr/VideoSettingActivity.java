/*
 * Lets the user pick one value from a list passed in the launching intent, sends it to the camera
 * through CameraCommands, and returns the row the camera accepted. The mode set in onCreate picks
 * the title, the command a tap sends and the result code on exit. A tap goes from VideoSizeAdapter
 * to itemListener, which shows a progress dialog and sends a request. responseListener matches
 * each reply by its what id, dismisses the dialog and moves curPosition. Mode 1 runs three
 * requests in a row, each sent only after the one before replies with status 0; modes 2 and 3 send
 * one request.
 */
package com.garvevel.dvr;

import dialog.ProgressDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.helper.OnItemClickListener;
import com.garvevel.helper.VideoSizeAdapter;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;

public class VideoSettingActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageButton backButton;
    private ListView listView;
    private TextView titleView;
    private VideoSizeAdapter sizeAdapter;
    private ProgressDialog loadingDialog;
    /**
     * Request id for step one of the mode 1 chain; it is set to the tapped row index so that its
     * reply can be matched, and the starting 10 matters only until the first mode 1 tap.
     */
    private int pendingRequest = 10;
    private final int resultRequest = 11;
    /**
     * Row the camera last accepted; it seeds the adapter's selection and goes back to the caller
     * as the curSize extra.
     */
    private int curPosition;
    private ArrayList<String> sizeList = new ArrayList<String>();
    /**
     * Read only in mode 1, where it runs parallel to sizeList and holds, as numeric text, the
     * value sent for each row.
     */
    private ArrayList<String> indexList = new ArrayList<String>();
    private int mode = 0;//1: video resolution, 2: video segment, 3: G-sensor

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_rec_size);

        Bundle bundle = this.getIntent().getExtras();

        int type = bundle.getInt("mode");
        // Type 1002 gives mode 1, 1005 gives mode 2, and any other value, including 0 from a
        // missing key, gives mode 3; the starting row comes from curCyclic in mode 2 and from
        // curSize otherwise.
        if (type == 1002) {
            mode = 1;
            sizeList = bundle.getStringArrayList("list");
            indexList = bundle.getStringArrayList("indexList");
            curPosition = bundle.getInt("curSize");
        } else if (type == 1005) {
            mode = 2;
            curPosition = bundle.getInt("curCyclic");
            sizeList = bundle.getStringArrayList("list");
        } else {
            mode = 3;
            curPosition = bundle.getInt("curSize");
            sizeList = bundle.getStringArrayList("list");
        }
       
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.toolbar_title);
        String title = "";
        switch (mode){
            case 1:
                title = getString(R.string.video_resolution);
                break;
            case 2:
                title = getString(R.string.video_segmentation);
                break;
            case 3:
                title = getString(R.string.gsensor);
                break;
        }
        titleView.setText(title);

        backButton = findViewById(R.id.left_btn);
        backButton.setOnClickListener(this);
        listView = findViewById(R.id.video_size_listview);
        // The adapter sets its own selection before calling itemListener, so getSelectedPosition
        // in the reply handler returns the tapped row.
        sizeAdapter = new VideoSizeAdapter(this, sizeList, curPosition,
                itemListener);
        listView.setAdapter(sizeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                Intent mIntent = new Intent();
                mIntent.putExtra("curSize", curPosition);
                if (mode == 1) {
                    setResult(1002, mIntent);
                }else if(mode == 2){
                    setResult(1005, mIntent);
                }else{
                    setResult(1007, mIntent);
                }
                // 设置结果，并进行传送
                finish();
                break;
        }
    }
   
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        mIntent.putExtra("curSize", curPosition);
        if (mode == 1) {
            setResult(1002, mIntent);
        }else if(mode == 2){
            setResult(1005, mIntent);
        }else{
            setResult(1007, mIntent);
        }
        // 设置结果，并进行传送
        finish();
        super.onBackPressed();
    }

    private OnItemClickListener itemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(int position) {

            // Each tap puts a new dialog in the field, and the reply handlers dismiss whichever
            // dialog the field holds at that moment.
            loadingDialog = new ProgressDialog(VideoSettingActivity.this);
            loadingDialog.setMessage(getString(R.string.processing));
            loadingDialog.show();
            if (mode == 1) {//设置分辨率
                // The row index doubles as the request id: tapping row 3 sends id 3, and the reply
                // with what 3 starts step two.
                pendingRequest = position;
                CameraCommands.disableOption(pendingRequest, 2015, responseListener);
            } else if(mode == 2) {//设置分段录像
                AppLog.logError("videosizelist == " + sizeList.toString() + "--cupos==" + position);
                // The value sent is one-based, so row 0 sends 1 and row 2 sends 3.
                CameraCommands.sendValueCommand(2003, 2003, (position + 1), responseListener);
            }else{
                CameraCommands.sendParamCommand(2011, 2011, position, responseListener);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Sent on every destroy; no branch in onSucceed matches what 3021, so its reply is only
        // logged.
        CameraCommands.sendCommand(3021, 3021, responseListener);
        super.onDestroy();
    }

    private OnResponseListener<String> responseListener = new OnResponseListener<String>() {

        @Override
        public void onStart(int what) {
            AppLog.log("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            String result = response.get();
            AppLog.log("result == " + result);

            if (what == pendingRequest) {
                // Success is read by finding the literal Status 0 element in the response text;
                // any other status stops the chain here and dismisses the dialog.
                if (result.contains("<Status>0</Status>")) {
                    AppLog.log("设置视频分辨率 position ==" + sizeAdapter.getSelectedPosition());
                    // Step two sends the indexList entry for the selected row; for example, row 2
                    // holding "4" sends 4 under id 2002. An entry that is not an integer throws
                    // NumberFormatException here.
                    CameraCommands.sendOptionCommand(2002, 2002, Integer.parseInt(indexList.get(sizeAdapter.getSelectedPosition())), responseListener);
                } else {
                    loadingDialog.dismiss();
                }
            } else if (what == resultRequest) {
                // Guarded because this reply can arrive after the activity has started finishing.
                if (!isFinishing() && loadingDialog != null
                        && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(VideoSettingActivity.this, getString(R.string.setting_suc), Toast.LENGTH_SHORT).show();
                curPosition = sizeAdapter.getSelectedPosition();
             
            } else if (what == 2002) {
                if (result.contains("<Status>0</Status>")) {
                    // Step three uses the fixed id 11 so that its reply reaches the resultRequest
                    // branch; curPosition already moves here, before that reply.
                    CameraCommands.enableOption(resultRequest, 2015, responseListener);
                    curPosition = sizeAdapter.getSelectedPosition();
                } else {
                    loadingDialog.dismiss();
                }
            } else if (what == 2003) {
                // Modes 2 and 3 send a single request, so the dialog closes on any status; a
                // non-zero status leaves curPosition at the previous row while the adapter marks
                // the tapped one.
                loadingDialog.dismiss();
                if (result.contains("<Status>0</Status>")) {
                    Toast.makeText(VideoSettingActivity.this, getString(R.string.setting_suc), Toast.LENGTH_SHORT).show();
                    curPosition = sizeAdapter.getSelectedPosition();
                }
            } else if(what == 2011){
                loadingDialog.dismiss();
                if (result.contains("<Status>0</Status>")) {
                    Toast.makeText(VideoSettingActivity.this, getString(R.string.setting_suc), Toast.LENGTH_SHORT).show();
                    curPosition = sizeAdapter.getSelectedPosition();
                }
            }
        }

        @Override
        public void onFinish(int what) {
            AppLog.log("onFinish what:" + what);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            AppLog.logError("onResponseListener Error:"
                    + response.getException().getMessage());
            // Any failed request closes the dialog and leaves curPosition unchanged, which also
            // ends a mode 1 chain at the failed step.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    };


}
