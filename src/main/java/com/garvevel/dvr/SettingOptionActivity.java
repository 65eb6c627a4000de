/*
 * Shows the choices for one camera setting, chosen by the mode extra, and sends the tapped choice
 * to the camera. onCreate copies that setting's options from the shared CCKit settings into
 * options and marks the one matching the current value. A tap moves selectedIndex at once and
 * sends the matching command with responseListener. A reply with status 0 stores the chosen number
 * back into CCKit's settings, while a failure restores previousIndex. For resolution (mode 1002)
 * command 2015 is sent with 0 before the first change and with 1 on leaving, and RESULT_OK is set
 * when the final choice differs from the starting one.
 */
package com.garvevel.dvr;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.CCKit;
import com.garvevel.helper.GenericAdapter;
import com.garvevel.helper.OnItemClickListener;
import com.garvevel.model.CameraSetting;
import com.garvevel.model.ParseResult;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.garvevel.util.CameraResponseParser;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;

public class SettingOptionActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Reads options and selectedIndex each time a row is bound, so a notify after selectedIndex
     * changes redraws the check mark.
     */
    private GenericAdapter<CameraSetting> adapter;
    private final ArrayList<CameraSetting> options = new ArrayList<>();
    /**
     * Row selected when the screen opened; onBackPressed compares it with selectedIndex to decide
     * on RESULT_OK.
     */
    private int initialIndex = -1;
    /**
     * Row shown as chosen, or -1 when no option matches the current value; it moves before the
     * camera replies, and every success branch stores the number of this row.
     */
    private int selectedIndex = -1;
    /** The selection before the last tap, shown again when the camera does not take the new one. */
    private int previousIndex = -1;
    /**
     * Picks the setting, 1002 through 1008, and with it the option list, the title and the
     * command; a missing extra means 1002, resolution.
     */
    private int mode = 0;
    private ProgressDialog loadingDialog;
    private Toast toast;
    /**
     * True once command 2015 with 0 has been sent, so onBackPressed knows to send the closing 2015
     * with 1.
     */
    private boolean configChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingoption);
        mode = getIntent().getIntExtra("mode", 1002);

        String title = getString(R.string.video_resolution);
        // Resolution skips options whose name contains "null", so index counts kept rows only and
        // can differ from i. Example: names A, one containing null, then B, with the current
        // resolution matching B, give options A and B and selectedIndex 1, not 2.
        if (mode == 1002)
        {
            int index = -1;
            // When the settings hold no list, options stays empty and selectedIndex stays -1.
            ArrayList<CameraSetting> list = CCKit.getInstance().getSettings().getResolutionOptions();
            if (list != null)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    CameraSetting option = list.get(i);
                    if (option.getName().contains("null"))
                    {
                        continue;
                    }
                    index++;
                    options.add(option);
                    // Only the first option with the current number is marked; later duplicates
                    // are ignored.
                    if (selectedIndex == -1 && option.getNumber() == CCKit.getInstance().getSettings().resolution)
                    {
                        selectedIndex = index;
                    }
                }
            }
        }
        else if (mode == 1003)
        {
            // The other modes keep every option, so the list position i is also the row position.
            title = getString(R.string.picture_quality);
            ArrayList<CameraSetting> list = CCKit.getInstance().getSettings().getPictureQualityOptions();
            if (list != null)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    CameraSetting option = list.get(i);
                    options.add(option);
                    if (selectedIndex == -1 && option.getNumber() == CCKit.getInstance().getSettings().pictureQuality)
                    {
                        selectedIndex = i;
                    }
                }
            }
        }
        else if (mode == 1004)
        {
            title = getString(R.string.exposure);
            ArrayList<CameraSetting> list = CCKit.getInstance().getSettings().getExposureOptions();
            if (list != null)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    CameraSetting option = list.get(i);
                    options.add(option);
                    if (selectedIndex == -1 && option.getNumber() == CCKit.getInstance().getSettings().exposure)
                    {
                        selectedIndex = i;
                    }
                }
            }
        }
        else if (mode == 1005)
        {
            title = getString(R.string.video_segmentation);
            ArrayList<CameraSetting> list = CCKit.getInstance().getSettings().getMovieSectionOptions();
            if (list != null)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    CameraSetting option = list.get(i);
                    options.add(option);
                    if (selectedIndex == -1 && option.getNumber() == CCKit.getInstance().getSettings().movieSection)
                    {
                        selectedIndex = i;
                    }
                }
            }
        }
        else if (mode == 1006)
        {
            title = getString(R.string.micro_phone);
            ArrayList<CameraSetting> list = CCKit.getInstance().getSettings().getMicroPhoneOptions();
            if (list != null)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    CameraSetting option = list.get(i);
                    options.add(option);
                    if (selectedIndex == -1 && option.getNumber() == CCKit.getInstance().getSettings().microPhone)
                    {
                        selectedIndex = i;
                    }
                }
            }
        }
        else if (mode == 1007)
        {
            title = getString(R.string.gsensor);
            ArrayList<CameraSetting> list = CCKit.getInstance().getSettings().getSensitivityOptions();
            if (list != null)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    CameraSetting option = list.get(i);
                    options.add(option);
                    if (selectedIndex == -1 && option.getNumber() == CCKit.getInstance().getSettings().sensitivity)
                    {
                        selectedIndex = i;
                    }
                }
            }
        }
        else if (mode == 1008)
        {
            title = getString(R.string.file_format);
            ArrayList<CameraSetting> list = CCKit.getInstance().getSettings().getFileFormatOptions();
            if (list != null)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    CameraSetting option = list.get(i);
                    options.add(option);
                    if (selectedIndex == -1 && option.getNumber() == CCKit.getInstance().getSettings().fileFormat)
                    {
                        selectedIndex = i;
                    }
                }
            }
        }
        // Fixed here so that onBackPressed can tell whether the selection ended somewhere new.
        initialIndex = selectedIndex;

        TextView tvTitle = findViewById(R.id.toolbar_title);
        tvTitle.setText(title);

        ImageButton backBtn = findViewById(R.id.left_btn);
        backBtn.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GenericAdapter<CameraSetting>(options)
        {
            @Override
            public void bindItem(SimpleViewHolder holder, int position)
            {
                CameraSetting setting = options.get(position);

                // An option without a name shows its value text instead.
                String name = setting.getName() != null ? setting.getName() : setting.getValue();

                holder.setItem(name, selectedIndex == position);
            }
        };
        adapter.setOnItemClickListener(selectionListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.left_btn)
        {
            // The toolbar button takes the same path as the system back key, including the result
            // and the closing 2015 command.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Closes the loading dialog and any toast so neither stays on screen after finish.
        hideLoading();
        if (toast != null)
        {
            toast.cancel();
        }
        // Example: opened on row 1, tapped row 2, camera refused, showFailure moved back to row 1;
        // nothing is set and the caller gets the default canceled result.
        if (initialIndex != selectedIndex)
        {
            setResult(Activity.RESULT_OK);
        }
        // Command 2015 with 1 pairs with the 2015 with 0 sent before the first resolution change;
        // it is sent once that first one has been sent.
        if (configChanged)
        {
            // Sent with the same listener, but the activity finishes right after without waiting
            // for the reply.
            CameraCommands.sendCommandWithParam(2015, 2015, 1, responseListener);
        }
        finish();
    }

    private OnItemClickListener selectionListener = new OnItemClickListener()
    {
        @Override
        public void onItemClick(int pos)
        {
            // Tapping the row already chosen sends nothing.
            if (selectedIndex != pos)
            {
                // Both rows rebind on the next layout pass, after selectedIndex has moved, so the
                // old row loses its mark and the new one gains it.
                adapter.notifyItemChanged(selectedIndex);
                adapter.notifyItemChanged(pos);
                // Kept for showFailure; only one step back is remembered, so after two quick taps
                // it holds the row chosen by the first.
                previousIndex = selectedIndex;
                selectedIndex = pos;
                // The dialog stays up until a reply to the setting's command hides it.
                showLoading();
                if (mode == 1002)
                {
                    // configChanged is set when 2015 with 0 is sent, so a later tap or going back
                    // before its reply still pairs it with the 2015 with 1.
                    if (!configChanged)
                    {
                        CameraCommands.sendCommandWithParam(2015, 2015, 0, responseListener);
                        configChanged = true;
                    }
                    CameraCommands.sendCommandWithParam(2002, 2002,
                            options.get(pos).getNumber(), responseListener);
                }
                else if (mode == 1003)
                {
                    // Picture quality uses command 1002, the same number as the resolution mode
                    // but a different setting; onSucceed's what 1002 branch writes pictureQuality.
                    CameraCommands.sendCommandWithParam(1002, 1002, options.get(pos).getNumber()
                            , responseListener);
                }
                else if (mode == 1004)
                {
                    CameraCommands.sendCommandWithParam(2005, 2005, options.get(pos).getNumber()
                            , responseListener);
                }
                else if (mode == 1005)
                {
                    CameraCommands.sendCommandWithParam(2003, 2003, options.get(pos).getNumber()
                            , responseListener);
                }
                else if (mode == 1006)
                {
                    CameraCommands.sendCommandWithParam(2007, 2007,
                            options.get(pos).getNumber(), responseListener);
                }
                else if (mode == 1007)
                {
                    CameraCommands.sendCommandWithParam(2011, 2011,
                            options.get(pos).getNumber(), responseListener);
                }
                else if (mode == 1008)
                {
                    CameraCommands.sendCommandWithParam(2026, 2026,
                            options.get(pos).getNumber(), responseListener);
                }
            }
        }
    };

    @SuppressWarnings("deprecation")
    private OnResponseListener<String> responseListener = new OnResponseListener<String>()
    {
        @Override
        public void onStart(int what)
        {

        }

        @Override
        public void onSucceed(int what, Response<String> response)
        {
            int responseCode = response.getHeaders().getResponseCode();
            String result = response.get();
            String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}"
                    , responseCode, response.getNetworkMillis());
            AppLog.log("SettingOptionActivity onSucceed what:" + what + ", responseCode:" +
                    responseCode + ", headResult:" + headResult + ", result:\n" + result);
            // The parsed status becomes code; a missing parse result or status counts as -1 and
            // takes the failure branch.
            ParseResult parseResult = CameraResponseParser.parseResponse(result);
            int code = parseResult != null && parseResult.status != null ? Integer.parseInt
                    (parseResult.status) : -1;
            // what picks the setting: 2002 resolution, 1002 picture quality, 2005 exposure, 2003
            // movie section, 2007 microphone, 2011 sensitivity, 2026 file format, matching the
            // commands sent in onItemClick.
            if (what == 2002)
            {
                if (code == 0)
                {
                    // Stores the number of whichever row is selected when the reply arrives.
                    CCKit.getInstance().getSettings().resolution = options.get(selectedIndex).getNumber();
                    hideLoading();
                    showToast(getString(R.string.setting_suc));
                }
                else
                {
                    // On failure the loading dialog closes and the list shows the option kept.
                    showFailure();
                }
            }
            else if (what == 1002)
            {
                if (code == 0)
                {
                    CCKit.getInstance().getSettings().pictureQuality = options.get(selectedIndex).getNumber();
                    hideLoading();
                    showToast(getString(R.string.setting_suc));
                }
                else
                {
                    showFailure();
                }
            }
            else if (what == 2005)
            {
                if (code == 0)
                {
                    CCKit.getInstance().getSettings().exposure = options.get(selectedIndex).getNumber();
                    hideLoading();
                    showToast(getString(R.string.setting_suc));
                }
                else
                {
                    showFailure();
                }
            }
            else if (what == 2003)
            {
                if (code == 0)
                {
                    CCKit.getInstance().getSettings().movieSection = options.get(selectedIndex).getNumber();
                    hideLoading();
                    showToast(getString(R.string.setting_suc));
                }
                else
                {
                    showFailure();
                }
            }
            else if (what == 2007)
            {
                if (code == 0)
                {
                    CCKit.getInstance().getSettings().microPhone = options.get(selectedIndex).getNumber();
                    hideLoading();
                    showToast(getString(R.string.setting_suc));
                }
                else
                {
                    showFailure();
                }
            }
            else if (what == 2011)
            {
                if (code == 0)
                {
                    CCKit.getInstance().getSettings().sensitivity = options.get(selectedIndex).getNumber();
                    hideLoading();
                    showToast(getString(R.string.setting_suc));
                }
                else
                {
                    showFailure();
                }
            }
            else if (what == 2015)
            {
                // Reply to either 2015 command; the flag was already set when it was sent, and no
                // dialog or toast changes.
                configChanged = true;
            }
            else if (what == 2026)
            {
                if (code == 0)
                {
                    CCKit.getInstance().getSettings().fileFormat = options.get(selectedIndex).getNumber();
                    hideLoading();
                    showToast(getString(R.string.setting_suc));
                }
                else
                {
                    showFailure();
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response)
        {
            // The request's exception supplies the logged message.
            AppLog.logError("onResponseListener Error:" + response.getException().getMessage());
            // 2015 only enters or leaves config mode; the setting's own request reports the failure.
            if (what != 2015)
            {
                // A failed setting request is treated like a nonzero status: the previous row is
                // restored.
                showFailure();
            }
        }

        @Override
        public void onFinish(int what)
        {

        }
    };

    /**
     * Builds the dialog once and reuses it for later taps.
     */
    private void showLoading()
    {
        if (loadingDialog == null)
        {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.processing));
        }
        loadingDialog.show();
    }

    private void hideLoading()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    /**
     * Moves the mark back: the row being left is notified, selectedIndex returns to previousIndex,
     * and that row is notified too. Example: mark on 3 with previous 1 redraws rows 3 and 1 with 1
     * marked, then shows the failure toast.
     */
    private void showFailure()
    {
        hideLoading();
        adapter.notifyItemChanged(selectedIndex);
        selectedIndex = previousIndex;
        adapter.notifyItemChanged(selectedIndex);
        showToast(getString(R.string.setting_fail));
    }

    /**
     * Cancels the earlier toast first so quick replies replace each other instead of queuing one
     * after another.
     */
    private void showToast(String text)
    {
        if (toast != null)
        {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
