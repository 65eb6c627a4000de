/*
 * Plays one video clip with Vitamio's VideoView, from a local file or a camera stream, and offers
 * delete for local clips and lock for remote ones. Buttons, the seek bar and player callbacks send
 * messages 4097 (play), 4099 (pause) and 4100 (end reached) to messageHandler, which drives the
 * player and the shared playing flag. progressRunnable polls the player every 100 ms to move the
 * seek bar and time text and to flag the end. A successful lock swaps in new paths, reloads the
 * stream and returns to the saved position. The new paths, or a delete, reach the caller through
 * the result intent.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.model.ParseResult;
import com.garvevel.util.AppLog;
import com.garvevel.util.CameraCommands;
import com.garvevel.util.CameraResponseParser;
import com.summitech.avdeo.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import dialog.ButtonDialog;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.Locale;

public class Playback2Activity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

	private VideoView videoView;
	private TextView titleText, currentTimeText, totalTimeText;
	private SeekBar seekBar;
	private ImageButton backButton, playButton, lockButton, deleteButton;
	private RelativeLayout ijkLayout = null, toolbarLayout = null, bottomLayout = null;
	/**
	 * filePath is what the player opens. In remote mode a successful lock replaces it with a URL
	 * built from the new device path; that device path is held in remoteFilePath, which is also
	 * the value sent with the lock command.
	 */
	private String filePath = "", fileName = "", fileDate = "", fileTime = "", currentTimeString = "";
	private String remoteFilePath = "";
    private int spare = 0;
	/**
	 * True when the caller says the remote clip is already locked; it is only used to keep the
	 * lock button hidden.
	 */
	private boolean locked = false;
    /**
     * position is the caller's list index and is passed back unchanged in every result.
     * currentPosition and lockPosition are in milliseconds, and a nonzero lockPosition is a
     * pending seek that progressRunnable applies once.
     */
    private int position = 0, currentPosition = 0, lockPosition = 0;
	/**
	 * localMode comes from extra mode 0. playing mirrors the last play or pause message, seeking
	 * is true while the user drags the seek bar, and completed is set by each poll made while
	 * playing.
	 */
	private boolean localMode = false;
	private boolean playing = false;
	private boolean seeking = false;
	private boolean completed = false;
	/**
	 * Set once a lock command gets a successful response; it makes back return RESULT_OK with the
	 * current paths.
	 */
	private boolean fileLocked = false;

	/**
	 * Created on the thread that builds the activity, so every message and posted runnable runs on
	 * the main thread and may touch views.
	 */
	private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // Play, sent by the play button and at buffering end. Polling is started here because
            // pause and end both remove it.
            case 4097:

                Log.e("LOGAN_TAG","Video start");
                messageHandler.post(progressRunnable);
                videoView.start();
                playButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                playing = true;

            	break;

            // Pause, sent by the play button, by buffering start and after every user seek.
            // Removing the poll keeps the seek bar still while paused.
            case 4099:

                Log.e("LOGAN_TAG","Video pause");
                messageHandler.removeCallbacks(progressRunnable);
                videoView.pause();
                playButton.setBackgroundResource(R.mipmap.bg_btn_play);
                playing = false;

            	break;

            // End reached: only the UI is reset and the player stays at its end, which is why the
            // play button seeks to 0 when completed is set.
            case 4100:

                messageHandler.removeCallbacks(progressRunnable);
                seekBar.setProgress(0);
                currentTimeText.setText("00:00");
                playButton.setBackgroundResource(R.mipmap.bg_btn_play);
                playing = false;

                break;

            default:

            	break;

            }

        }
    };

	/**
	 * Reposts itself every 100 ms whether or not it did any work, so it runs until removeCallbacks
	 * in a pause, an end or onDestroy. Positions are read only while playing and not buffering.
	 */
	private Runnable progressRunnable = new Runnable() {

		public void run() {

            if (playing && !videoView.isBuffering()) {

                // After a lock reload, this waits until the new stream is actually playing before
                // seeking back, then clears the value so the seek happens once. Example: a lock at
                // 42,000 ms reloads the stream, this seeks to 42,000 and sets lockPosition to 0.
                if (videoView.isPlaying() && lockPosition != 0) {

                    //seek to lockpositon
                    AppLog.verbose("video seek to lockpostion ="+lockPosition);
                    videoView.seekTo(lockPosition);
                    seekBar.setProgress(lockPosition);
                    lockPosition = 0;
                }
                // Skipped while the user drags, so the poll does not pull the thumb away from the
                // finger; currentPosition then keeps its last polled value for the end check.
                if (!seeking) {
                    currentPosition = (int) videoView.getCurrentPosition();
                    Log.e("LOGAN_TAG",""+currentPosition);
                    currentTimeString = formatTime(currentPosition);
                    seekBar.setProgress(currentPosition);
                    currentTimeText.setText(currentTimeString);
                    Log.e("LOGAN_TAG", "" + currentPosition);
                }

                // End is detected within 500 ms of the duration, since the last reported position
                // seldom equals it exactly; an unknown duration (not prepared) is never the end.
                if (videoView.getDuration() > 0 && currentPosition + 500 >= videoView.getDuration()) {
                    messageHandler.sendEmptyMessage(4100);
                    completed = true;
                } else {
                    completed = false;
                }

            }
            //发送延迟消息
            messageHandler.postDelayed(progressRunnable, 100);
		}
	};

    /**
     * Posted 200 ms after a configuration change. It reads the orientation at that moment, then
     * shows the controls in portrait and hides them in landscape.
     */
    private Runnable orientationRunnable = new Runnable() {

        public void run() {

            Configuration configuration = getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                showControls();
            } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideControls();
            }
        }
    };

    /**
     * Posted 2 s after back forces portrait from landscape; it hands rotation back to the sensor
     * so the device can turn to landscape again.
     */
    private Runnable restoreOrientationRunnable = new Runnable() {

        public void run() {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.activity_playback);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Mode 0 means a local file with extras path, name, date, time and pos. Any other mode is
		// a remote clip with path, fPath, lock and pos. The extras bundle must be present.
		int mode = bundle.getInt("mode");
		localMode = mode == 0;
		if (localMode) {
			filePath = bundle.getString("path");
			fileName = bundle.getString("name");
			fileDate = bundle.getString("date");
			fileTime = bundle.getString("time");
            position = bundle.getInt("pos");
		} else {
			filePath = bundle.getString("path");
			remoteFilePath = bundle.getString("fPath");
			locked = bundle.getBoolean("lock");
			position = bundle.getInt("pos");
		}
		Log.e("LOGAN_TAG",filePath);

		// initViews must run first, since loadVideo uses videoView.
		initViews();
		loadVideo(filePath);
	}

	/**
	 * Looks up the views and wires the clicks. Local mode shows delete and hides the lock button,
	 * giving it a share icon; remote mode shows the lock button only for an unlocked clip. The
	 * video size is set from the starting orientation.
	 */
	private void initViews() {

		videoView = findViewById(R.id.buffer);
		currentTimeText = findViewById(R.id.txt_time_current);
		totalTimeText = findViewById(R.id.txt_time_total);
		backButton = findViewById(R.id.back_btn);
		playButton = findViewById(R.id.play_btn);
		lockButton = findViewById(R.id.lock_btn);
		seekBar = findViewById(R.id.seekBar);
		titleText = findViewById(R.id.tv_title);
		toolbarLayout = findViewById(R.id.toolbar);
		ijkLayout = findViewById(R.id.ijk_layout);
		bottomLayout = findViewById(R.id.bottom_layout);

		if (localMode) {
			deleteButton = findViewById(R.id.delete_btn);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(this);

			lockButton = findViewById(R.id.lock_btn);
			lockButton.setVisibility(View.GONE);
			lockButton.setImageResource(R.drawable.bg_btn_share);
			lockButton.setOnClickListener(this);
		} else {
			if (!locked) {
				lockButton = findViewById(R.id.lock_btn);
				lockButton.setVisibility(View.VISIBLE);
				lockButton.setOnClickListener(this);
			}
		}

		titleText.setText(getString(localMode ? R.string.video : R.string.video_playback));
		backButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		ijkLayout.setOnClickListener(this);

		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setNormalLayout();
		} else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullscreenLayout();
		}

	}
	
	/**
	 * An empty path only shows a toast, so no listener is set and onPrepared never runs. The
	 * listeners are set again on each call, which lets a lock reuse this method to open the new
	 * URL.
	 */
	private void loadVideo(final String filePath) {

		if (filePath.equals("")) {
			Toast.makeText(this, "地址为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		videoView.setVideoPath(filePath);
		videoView.requestFocus();

		videoView.setOnInfoListener(this);
        videoView.setBufferSize(1024);
		videoView.setOnBufferingUpdateListener(this);
        videoView.setOnPreparedListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

        	// After the end the player still sits at its last position, so it is rewound to 0
        	// before play; otherwise the button toggles on the playing flag.
        	case R.id.play_btn:
        	    if(completed){
					videoView.seekTo(0);
					messageHandler.sendEmptyMessage(4097);
				}else{
					messageHandler.sendEmptyMessage(playing ? 4099 : 4097);
				}
        	    break;

			// Only after a successful lock does the caller get RESULT_OK with pos, fPath and path;
			// otherwise finish leaves the result unset.
			case R.id.back_btn:
				if (fileLocked) {
					Intent intent = new Intent();
					intent.putExtra("pos", position);
					intent.putExtra("fPath", remoteFilePath);
					intent.putExtra("path", filePath);
					setResult(RESULT_OK, intent);
				}
				finish();
				break;

			// On confirm, deletes the local file if it exists and returns result code 2 with pos
			// whether or not a file was there; cancel does nothing.
			case R.id.delete_btn:
				ButtonDialog d1 = new ButtonDialog(this, null, getString(R.string.del_video_confirm),
						getString(R.string.cancel), getString(R.string.ok));
				d1.setMultiListener(new ButtonDialog.ButtonClickListener() {

					@Override
					public void onRightClick(DialogInterface dialog) {

						File file = new File(filePath);
						if (file.exists()) {
							file.delete();
						}

						Intent intent = new Intent();
						intent.putExtra("pos", position);
						setResult(2, intent);

						finish();
					}

					@Override
					public void onLeftClick(DialogInterface dialog) {

					}
				});
				d1.show();
				break;

			// In local mode the button is hidden and a click only shows a toast. In remote mode,
			// after confirmation, the current position is saved and playback paused before command
			// 8011 is sent with remoteFilePath.
			case R.id.lock_btn:
				if (localMode) {
					Toast.makeText(getApplicationContext(), "click share", Toast.LENGTH_SHORT).show();
				} else {
					ButtonDialog d = new ButtonDialog(this, null, getString(R.string.lock_confirm),
							getString(R.string.cancel), getString(R.string.ok));
					d.setMultiListener(new ButtonDialog.ButtonClickListener() {

						@Override
						public void onRightClick(DialogInterface dialog) {
							// Saved before the pause so progressRunnable can seek the reloaded
							// stream back here.
							lockPosition = (int)videoView.getCurrentPosition();
                            AppLog.debug("lock current:" + lockPosition);
							videoView.pause();
							CameraCommands.sendFileCommand(8011, remoteFilePath, 8011, new OnResponseListener<String>() {
								@Override
								public void onStart(int what) {
								}

								@Override
								public void onSucceed(int what, Response<String> response) {
									int responseCode = response.getHeaders().getResponseCode();
									String result = response.get(); // 响应结果

									AppLog.debug("onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:"
											+ String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode,
											response.getNetworkMillis()) + ", result:\n" + result);

									ParseResult parseResult = CameraResponseParser.parseResponse(result);
									if (parseResult != null) {
										String newPath = parseResult.getStrValue();
										if (newPath != null) {
											// The device's "A:" drive path becomes an HTTP URL
											// with forward slashes. If parsing fails, both paths
											// stay as before and the old stream is reloaded.
											remoteFilePath = newPath;
											filePath = remoteFilePath.replace("A:", "http://192.168.1.254").replace("\\", "/");
											AppLog.debug("onSucceed fPath:" + remoteFilePath);
										}
									}
                                    // Set even when the response holds no new path; back then
                                    // still returns RESULT_OK with the old paths.
                                    fileLocked = true;
									// Guards against reloading, showing views or toasts after the
									// user has left.
									if (!isFinishing()) {
                                        loadVideo(filePath);
                                        lockButton.setVisibility(View.GONE);
										Toast.makeText(Playback2Activity.this, getString(R.string.lock_suc), Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFailed(int what, Response response) {
									if (!isFinishing()) {
                                        // The clip was paused only for the lock, so it plays on.
                                        if (playing) {
                                            videoView.start();
                                        }
										Toast.makeText(Playback2Activity.this, getString(R.string.lock_fail), Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onFinish(int what) {
								}
							});
						}

                        @Override
                        public void onLeftClick(DialogInterface dialog) {
                        }

                    });
					d.show();
				}
				break;

			case R.id.ijk_layout:
				Configuration configuration = getResources().getConfiguration();
				// controls are only toggled in landscape
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (toolbarLayout.getVisibility() == View.GONE) {
						showControls();
					} else {
						hideControls();
					}
				}
				break;

			default:
				break;

		}
	}

	/**
	 * Buffering start sends pause and buffering end sends play, so the end of any buffering starts
	 * playback and sets playing. Returning true marks the event as handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

        switch (what) {

            case MediaPlayer.MEDIA_INFO_BUFFERING_START://开始缓冲
                messageHandler.sendEmptyMessage(4099); //暂停
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END://缓冲结束
                messageHandler.sendEmptyMessage(4097); //播放
                break;

            default:
                break;
        }
        return true;
	}

    /**
     * Sets the seek bar range to the duration in milliseconds, so bar progress and player
     * positions share one unit; for example, a 65,000 ms clip shows 01:05 as its total.
     */
    @Override
    public void onPrepared(io.vov.vitamio.MediaPlayer mediaPlayer) {
        Log.e("LOGAN_TAG","video Onprepare");
        mediaPlayer.setPlaybackSpeed(1.0f);

        messageHandler.post(progressRunnable);
        int totalTime = (int) videoView.getDuration();
        seekBar.setMax(totalTime);
        totalTimeText.setText(formatTime(totalTime));
    }
	@Override
	public void onBufferingUpdate(io.vov.vitamio.MediaPlayer mp, int percent) {
	}

	private void showControls() {

		toolbarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_show));
		bottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_show));
		toolbarLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	private void hideControls() {

		toolbarLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_hide));
		bottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_hide));
		toolbarLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
	}
	/**
	 * SeekBar
	 */

	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		// Only drags update the time text here; during playback progressRunnable sets the text
		// itself.
		if (fromUser) {
			currentTimeText.setText(formatTime(progress));
		}
	}

	/**
	 * Stops progressRunnable from moving the bar until the drag ends.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar sb) {
		seeking = true;
	}

	/**
	 * The player seeks to where the thumb was released, and a one-shot listener then pauses
	 * playback.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar sb) {
		seeking = false;
		videoView.seekTo(sb.getProgress());
        videoView.setOnSeekCompleteListener(new io.vov.vitamio.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(io.vov.vitamio.MediaPlayer mediaPlayer) {
                AppLog.info("video seek complete!!");
                // After any user seek, playback is paused; the user must press play to continue.
                // The listener is dropped so later seeks of the app (replay, lock) do not pause.
                messageHandler.sendEmptyMessage(4099);
                videoView.setOnSeekCompleteListener(null);
            }
        });
	}

	/**
	 * Turns milliseconds into mm:ss; minutes wrap at 60 and hours are dropped. Example: 3,725,000
	 * ms gives 3725 s, which is 62 min and 5 s and is shown as 02:05.
	 */
	private String formatTime(int time) {

		int tempTime = time / 1000;
		int tempMinute = tempTime / 60;
		int tempSecond = tempTime % 60;
		return String.format("%02d:%02d", tempMinute % 60, tempSecond);
	}

	/**
	 * In portrait this leaves with the same result as the back button. In landscape it only forces
	 * portrait and lets the sensor rotate again 2 s later, so a second back press leaves.
	 */
	@Override
    public void onBackPressed() {

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (fileLocked) {
                Intent intent = new Intent();
                intent.putExtra("pos", position);
                intent.putExtra("fPath", remoteFilePath);
                intent.putExtra("path", filePath);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            toolbarLayout.postDelayed(restoreOrientationRunnable, 2000);
        }
    }

	/**
	 * Resizes the video for the new orientation at once, then shows or hides the controls 200 ms
	 * later through orientationRunnable.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setNormalLayout();
		} else {
			setFullscreenLayout();
		}

		messageHandler.postDelayed(orientationRunnable, 200);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Landscape: the video fills its parent and the status bar is hidden.
	 */
	private void setFullscreenLayout() {
		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		videoView.setLayoutParams(params);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Portrait: full width at a fixed height of 600 pixels, with the status bar shown again.
	 */
	private void setNormalLayout() {
		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		params.height = 600;
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		videoView.setLayoutParams(params);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Leaves playing as it was, so onResume knows whether to resume.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		videoView.pause();
		AppLog.verbose("video onPause");
	}

	/**
	 * A clip that was paused before the activity paused stays paused.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		if (playing) {
			videoView.resume();
			AppLog.verbose("video onResume");
		}
	}

	/**
	 * Polling is removed before videoView is cleared, since progressRunnable dereferences it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        messageHandler.removeCallbacks(progressRunnable);
        videoView = null;
        AppLog.verbose("video onDestroy");
	}
	
}
