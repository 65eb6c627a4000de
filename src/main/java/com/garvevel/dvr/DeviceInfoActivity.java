/*
 * Shows device information by sending up to three camera queries in onCreate and filling their
 * labels as replies reach one shared response listener. onSucceed switches on the what value. For
 * a reply containing a zero status it parses the body with CameraResponseParser and writes the
 * result into a field and its label. Firmware version is shown as parsed text, while free and
 * total space go through formatSize, which scales a byte count to KB, MB or GB. When the camera
 * state is 654 the total-space row is hidden and its query is skipped.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvevel.cckit.CCKit;
import com.garvevel.model.ParseResult;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.garvevel.util.CameraResponseParser;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.text.DecimalFormat;
import java.util.Locale;

public class DeviceInfoActivity extends BaseActivity {

    private TextView fwVersionText              = null;
    private TextView spaceText                  = null;
    private TextView totalSpaceText             = null;

    private ImageButton leftButton              = null;
    private TextView titleText                  = null;

    private LinearLayout totalSpaceLayout       = null;
    private View totalSpaceLine                 = null;

    private String fwVersion            = "";
    private String space                = "";
    private String totalSpace           = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        // toolbar
        titleText   = findViewById(R.id.toolbar_title);
        titleText.setText(getString(R.string.device_information));
        leftButton  = findViewById(R.id.left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceInfoActivity.this.finish();
            }
        });

        totalSpaceLine = findViewById(R.id.line_total_space);

        // view
        fwVersionText               = findViewById(R.id.fw_version_tv);
        spaceText                   = findViewById(R.id.space_tv);
        totalSpaceText              = findViewById(R.id.total_space_tv);
        totalSpaceLayout            = findViewById(R.id.layout_total_space);
        // Each label shows the processing text until its reply is parsed; a failed request or a
        // reply without a zero status leaves that text in place.
        fwVersionText.setText(getString(R.string.processing));
        spaceText.setText(getString(R.string.processing));
        totalSpaceText.setText(getString(R.string.processing));

        // for device state 654 the total space is not shown
        if (CCKit.getInstance().getCameraState().getState() == 654) {

            // The divider is hidden along with the row, and because the 8012 query is not sent in
            // this branch, that case of onSucceed is never reached.
            totalSpaceLayout.setVisibility(View.GONE);
            totalSpaceLine.setVisibility(View.GONE);
        } else {

            // get device total space
            CameraCommands.sendSimpleCommand(8012, 8012, responseListener);
        }

        // send device firmware version request command
        CameraCommands.sendSimpleCommand(3012, 3012, responseListener);

        // send device space request command
        CameraCommands.sendSimpleCommand(3017, 3017, responseListener);
    }

    /**
     * camera device response listener
     */
    private OnResponseListener<String> responseListener = new OnResponseListener<String>() {
        // The listener is a field initializer, so it already exists when onCreate sends the
        // queries.
        @Override
        public void onStart(int what) {

            AppLog.info("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {

            int responseCode = response.getHeaders().getResponseCode();
            String result = response.get();

            AppLog.info("EditDevice onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" +
                                String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}",
                                              responseCode, response.getNetworkMillis()) + ", result:\n" + result);

            switch (what) {

                // Firmware Version
                case 3012: {

                    // A plain substring test on the XML body; any reply without this exact status
                    // tag is dropped and nothing is logged beyond the raw result.
                    if (result.contains("<Status>0</Status>")) {

                        ParseResult parseResult = CameraResponseParser.parseResponse(result);
                        // The firmware version is read as text through getStrValue, whereas the
                        // two space cases read the raw value field and format it.
                        fwVersion = parseResult.getStrValue();
                        fwVersionText.setText(fwVersion);
                    }
                    break;
                }

                // space
                case 3017: {

                    if (result.contains("<Status>0</Status>")) {

                        ParseResult parseResult = CameraResponseParser.parseResponse(result);
                        space = parseResult.value;
                        spaceText.setText(formatSize(space));
                    }
                    break;
                }

                // total space
                case 8012: {

                    if (result.contains("<Status>0</Status>")) {

                        ParseResult parseResult = CameraResponseParser.parseResponse(result);
                        totalSpace = parseResult.value;
                        totalSpaceText.setText(formatSize(totalSpace));
                    }
                    break;
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {

            // Failures are only logged, so the affected label keeps its processing text.
            AppLog.error("onResponseListener Error:" + response.getException().getMessage());
        }

        @Override
        public void onFinish(int what) {

            AppLog.info("onFinish what:" + what);
        }
    };

    /**
     * Treats the input as a byte count and picks the largest unit whose value is at least 1. For
     * "1572864", KB is 1536, MB is 1.5 and GB is about 0.0015, so the result is "1.5 MB".
     */
    private String formatSize(String size) {

        // Double.parseDouble throws NumberFormatException for an empty or non-numeric string.
        Double sizeKB = Double.parseDouble(size) / 1024;
        Double sizeMB = sizeKB / 1024;
        Double sizeGB = sizeMB / 1024;

        if (sizeGB >= 1) {

            // The #.## pattern keeps at most two decimals and drops trailing zeros, so 2.50 prints
            // as 2.5.
            return new DecimalFormat("#.##").format(sizeGB) + " GB";
        } else if (sizeMB >= 1) {

            return new DecimalFormat("#.##").format(sizeMB) + " MB";
        } else {

            return new DecimalFormat("#.##").format(sizeKB) + " KB";
        }
    }
}
