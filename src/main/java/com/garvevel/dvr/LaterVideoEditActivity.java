/*
 * Plays one recorded clip in a player view and offers play/pause, seeking, saving to the media
 * store, sharing, and sending the clip back to the editor. onCreate only reads the "path" and
 * "Event" extras. The first onResume builds the views, loads the clip and registers the prepared
 * callback. That callback starts progressUpdater, which polls the player every 100 ms on the main
 * handler and stops itself when playback has ended. The click listener, the prepared callback and
 * the poller all coordinate through the shared fields isPlaying, currentPosition, seekPosition and
 * pendingSeek. The player view only exists after the first onResume, so onPause and onDestroy
 * depend on that call having run.
 */
package com.garvevel.dvr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.util.AppLog;
import com.garvevel.util.MediaSaver;
import com.garvevel.util.ShareUtil;
import com.norrenia.videoijkplayer.VideoPlayView;
import com.summitech.avdeo.R;

import dialog.ButtonDialog;

import java.io.File;

/**
 * Implements OnTouchListener so that, in landscape, taps on the video area show or hide the title
 * and button bars.
 */
public class LaterVideoEditActivity extends BaseActivity implements
		View.OnTouchListener {

	private ImageButton backButton;
	private VideoPlayView videoView;

	private TextView shareButton;
	private TextView recutButton;
	private TextView saveButton;

	private FrameLayout videoLayout;
	private ImageButton playPauseButton;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView titleText;

	/**
	 * Last player position in ms read by the poller. It is also the seek target when loading, and
	 * it is reset to 0 once playback nears the end.
	 */
	private int currentPosition = 0;
	/**
	 * Position in ms the user dragged to. The poller holds the seek bar still until the player
	 * reaches it.
	 */
	private int seekPosition;

	private LinearLayout buttonBar;
	private RelativeLayout titleBar;

	private String videoPath;
	/**
	 * The user's intended play state, not the player's. It starts true so the clip plays as soon
	 * as it is prepared.
	 */
	private boolean isPlaying = true;
	/**
	 * Set when playback ends and rewinds, so the next play click first seeks to seekPosition.
	 */
	private boolean pendingSeek = false;
	private boolean isSeeking = false;

	/**
	 * Whether the bars are shown in landscape. Each tap flips it, and orientation changes restore
	 * it.
	 */
	private boolean controlsVisible = true;
	/**
	 * True from loading until the poller first sees a non-zero position.
	 */
	private boolean isStarting = false;
	/**
	 * Set by onUserLeaveHint so the next play click re-seeks to currentPosition before starting.
	 */
	private boolean pendingResumeSeek = false;
	/**
	 * False between onPause and onResume. It keeps the poller from calling restartPlayback while
	 * the screen is in the background.
	 */
	private boolean isActive = true;
	/**
	 * Whether the last drag went past currentPosition. It picks which wait rule the poller
	 * applies.
	 */
	private boolean seekingForward = true;

	/**
	 * Set once a share starts, so discardAndFinish keeps the file the share refers to.
	 */
	private boolean isSharing = false;
	private boolean fromEvent = false;// 是否是从event中进来的

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views.
	 */
	private Handler handler = new Handler();

	private ButtonDialog loadingDialog = null;
	private boolean isFirstResume = true;// 判断是否是第一次进入，在onResume方法中来判断

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		videoPath = bundle.getString("path");
		fromEvent = bundle.getBoolean("Event", false);
		AppLog.d("laterEditVideo path:" + videoPath);

	}

	@Override
	protected void onPause() {
		isActive = false;
		handler.removeCallbacks(progressUpdater);
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		AppLog.i("ActivityonPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		AppLog.i("ActivityonResume");
		isActive = true;
		// The first resume only builds the views. Later resumes restart the existing player and
		// the progress polling stopped in onPause, unless the user had paused it.
		if (!isFirstResume && isPlaying) {
			videoView.start();
			handler.postDelayed(progressUpdater, 100);
		}
		if (isFirstResume) {
			isFirstResume = false;
			initWidgets();
		}
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (loadingDialog != null && loadingDialog.isShowing()
				&& !isFinishing()) {
			loadingDialog.dismiss();
		}

		if (isPortrait()) {
			// After 300 ms the video gets match-parent, centred params with a 40 px top margin.
			// The edits to currentParams are replaced by lp.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) videoView
							.getLayoutParams();
					currentParams.gravity = Gravity.CENTER;
					currentParams.setMargins(0, 0, 0, 0);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					lp.gravity = Gravity.CENTER;
					lp.topMargin = 0;
					lp.setMargins(0, 40, 0, 0);
					videoView.setLayoutParams(lp);
				}
			}, 300);

			buttonBar.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);

			// The icon mirrors isPlaying: the play icon while paused, the pause icon while
			// playing.
			if (!isPlaying) {
				playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
			} else {
				playPauseButton
						.setBackgroundResource(R.drawable.bg_btn_playback_pause);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			if (controlsVisible) {
				buttonBar.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
			} else {
				buttonBar.setVisibility(View.INVISIBLE);
				titleBar.setVisibility(View.INVISIBLE);
			}
			if (!isPlaying) {
				playPauseButton
						.setBackgroundResource(R.drawable.bg_btn_playback_cs);
			} else {
				playPauseButton
						.setBackgroundResource(R.drawable.bg_btn_pause_cs);
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			lp.topMargin = 0;
			lp.setMargins(0, 0, 0, 0);
			videoView.setLayoutParams(lp);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
	}

	/**
	 * Sets the layout and creates the player in code. It is added at index 0 of videoLayout so it
	 * is drawn beneath the layout's other children. The method then wires the listeners and starts
	 * loading the clip.
	 */
	private void initWidgets() {

		AppLog.e("ActivityinitialWidgets");
		setContentView(R.layout.activity_later_video_edit);

		backButton = findViewById(R.id.bar_left_imgBtn);
		titleText = findViewById(R.id.bar_gallery);
		videoLayout = findViewById(R.id.layout_video);
		videoView = new VideoPlayView(this);
		videoView.setPlayBack(true);
		videoLayout.addView(videoView, 0);
		seekBar = findViewById(R.id.sbVideo);
		playPauseButton = findViewById(R.id.btn_playpause);
		currentTimeText = findViewById(R.id.txt_current);
		totalTimeText = findViewById(R.id.txt_total);
		buttonBar = findViewById(R.id.button_bar);
		titleBar = findViewById(R.id.title_bar);

		shareButton = findViewById(R.id.btn_share);
		recutButton = findViewById(R.id.btn_recut);
		saveButton = findViewById(R.id.btn_save);

		shareButton.setOnClickListener(clickListener);
		recutButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);

		if (fromEvent) {
			shareButton.setVisibility(View.GONE);
		}
		titleText.setText(getString(R.string.video));
		// The touch listener returns true, so videoLayout consumes every touch sequence.
		videoLayout.setOnTouchListener(this);
		videoLayout.setLongClickable(true);
		playPauseButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LaterVideoEditActivity.this.finish();
			}

		});
		// 进度条监听
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// The player seeks only when the finger lifts; during the drag only the time text
				// moves.
				videoView.seekTo(bar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {

			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				// Progress set by the poller arrives with fromUser false and is ignored, so only
				// drags count as seeks.
				if (fromUser) {
					seekPosition = progress;

					// For example, with currentPosition 5000 and a drag to 3000, seekingForward
					// becomes false.
					if (seekPosition > currentPosition) {
						seekingForward = true;
					} else {
						seekingForward = false;
					}

					currentTimeText.setText(formatTime(progress));
				}
			}
		});

		isStarting = true;
		AppLog.i("logan1 --path " + videoPath);
		videoView.setVideoPath(videoPath);
		videoView.seekTo(currentPosition);// 开始播放的地方

		videoView.setOnPreparedListener(new VideoPlayView.OnPreparedListener() {
			@Override
			public void onPrepared() {
				totalTimeText.setText(formatTime(videoView.getDuration()));
				// Starts only if the user has not paused before preparation finished.
				if (isPlaying) {
					videoView.start();
					isPlaying = true;
					pendingSeek = false;
					if (!isPortrait()) {
						playPauseButton
								.setBackgroundResource(R.drawable.bg_btn_pause_cs);
					} else {
						playPauseButton
								.setBackgroundResource(R.drawable.bg_btn_playback_pause);
					}
				}
				// The seek bar range equals the duration in ms, so a progress value is a position
				// that can go straight to seekTo.
				seekBar.setMax(videoView.getDuration());
				// Polling starts even when the clip stays paused.
				startProgressUpdates();
			}
		});
	}

	/**
	 * 開啟畫面更新任務
	 */
	private void startProgressUpdates() {
		// The first tick waits 300 ms; every later tick reschedules itself at 100 ms.
		handler.postDelayed(progressUpdater, 300);
	}

	/**
	 * Each tick reads the position, waits out any pending seek, and updates the bar and text. It
	 * rewinds to 0 near the end. The chain stops when the player has stopped at 0, and is also
	 * removed by onPause and the pause click.
	 */
	Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			currentPosition = videoView.getCurrentPosition();
			int total = videoView.getDuration();

			// wait until the player has caught up with a seek made on the seek bar
			if (seekingForward) {
				// Forward seek: keep waiting while the player is behind the target. For example, a
				// target of 20000 with the position at 15000 reschedules without moving the bar
				// back.
				if (seekPosition > currentPosition) {
					handler.postDelayed(progressUpdater, 100);
					return;
				}
			} else {
				// Backward seek allows 1200 ms of overshoot. With a target of 3000, a position of
				// 4100 passes because 4200 ≥ 4100, while 4300 keeps waiting.
				if (seekPosition + 1200 < currentPosition) {
					handler.postDelayed(progressUpdater, 100);
					return;
				}
				seekingForward = true;
			}
			// Once caught up, the target follows the position, so the forward test passes on later
			// ticks.
			seekPosition = currentPosition;

			seekBar.setProgress(currentPosition);
			currentTimeText.setText(formatTime(currentPosition));

			if (currentPosition != 0) {
				if (isStarting) {
					isStarting = false;
				}
			}

			// A player stopped at 0 while the screen is active goes to restartPlayback, and the
			// chain ends.
			if (!videoView.isPlaying() && currentPosition == 0 && isActive) {
				restartPlayback();
				return;
			}
			// Within 500 ms of the end counts as finished. For a 60000 ms clip, 59600 + 500 ≥
			// 60000 rewinds the display to 0.
			if (currentPosition == total
					|| currentPosition + 500 >= total) {
				currentPosition = 0;
				seekPosition = 0;
				seekBar.setProgress(currentPosition);
				currentTimeText.setText(formatTime(currentPosition));
			}

			// If the player has stopped, this shows the play icon, records that a seek is pending,
			// parks the player at 0 and ends polling.
			if (!videoView.isPlaying() && currentPosition == 0) {
				if (!isPortrait()) {
					playPauseButton
							.setBackgroundResource(R.drawable.bg_btn_playback_cs);
				} else {
					playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
				}
				isPlaying = false;
				pendingSeek = true;
				if (videoView.isPlaying()) {
					videoView.pause();
				}
				videoView.seekTo(currentPosition);
				return;
			}
			handler.postDelayed(progressUpdater, 100);
		}
	};

	private void restartPlayback() {

	}

	/**
	 * Formats ms as mm:ss with minutes taken mod 60, so hours are not shown. For example, 3725000
	 * ms → 3725 s → 62 min 5 s → "02:05".
	 */
	private String formatTime(int msec) {
		int seconds = msec / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return String.format("%02d:%02d", minutes % 60, seconds);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_playpause:
				// Pausing also stops the poller, and isPlaying false keeps onResume from
				// restarting playback.
				if (isPlaying) {
					if (videoView.isPlaying()) {
						videoView.pause();
					}
					if (!isPortrait()) {
						playPauseButton
								.setBackgroundResource(R.drawable.bg_btn_playback_cs);
					} else {
						playPauseButton
								.setBackgroundResource(R.drawable.bg_btn_play);
					}
					isPlaying = false;
					handler.removeCallbacks(progressUpdater);
				} else {
					// Both pending seeks are applied before start. If both are set, the seek to
					// currentPosition is issued last.
					if (pendingSeek) {
						videoView.seekTo(seekPosition);
					}
					if (pendingResumeSeek) {
						pendingResumeSeek = false;
						videoView.seekTo(currentPosition);
					}
					videoView.start();
					if (!isPortrait()) {
						playPauseButton
								.setBackgroundResource(R.drawable.bg_btn_pause_cs);
					} else {
						playPauseButton
								.setBackgroundResource(R.drawable.bg_btn_playback_pause);
					}
					isPlaying = true;
					pendingSeek = false;
					startProgressUpdates();
				}
				break;
			case R.id.btn_recut:
				// This preferences file is shared with discardAndFinish, which clears "hasCut".
				SharedPreferences prefs = getSharedPreferences("videoEidt",
						Activity.MODE_PRIVATE);
				// Falls back to this video's path when no edit source was stored; the clip is then
				// what the editor opens, so it is kept.
				String savedPath = prefs.getString("videoEditPath", videoPath);
				Intent it = new Intent(LaterVideoEditActivity.this,
						VideoEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("path", savedPath);
				it.putExtras(bundle);
				// SINGLE_TOP reuses an editor instance already on top of the task instead of
				// stacking a new one.
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
				// Removes this clip and clears the "hasCut" flag before leaving, unless a share
				// was started or the editor opens this clip.
				if (savedPath.equals(videoPath)) {
					finish();
				} else {
					discardAndFinish();
				}
				break;
			case R.id.btn_save:
				AppLog.d("Playback path:" + videoPath);
				// Asks the media scanner to index the file, then hands its absolute path to
				// MediaSaver with the MIME type mapped from "mp4".
				File file = new File(videoPath);
				AppLog.d("Playback path:" + file.getAbsolutePath());
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				LaterVideoEditActivity.this.sendBroadcast(intent);

				MediaSaver saver = new MediaSaver(LaterVideoEditActivity.this);
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4");
				saver.setListener(new MediaSaver.SaveListener() {
					@Override
					public void onSuccess() {
						AppLog.i("同步成功");
						// The toast is posted through runOnUiThread so it shows on the main thread
						// whichever thread reports success.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getString(R.string.sync_album), Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onFailure() {
						// A failure is only logged; the user sees no message.
						AppLog.e("同步失败");
					}
				});
				saver.saveToMediaStore(LaterVideoEditActivity.this, file.getAbsolutePath(), mimeType);
				break;
			case R.id.btn_share:
				AppLog.i("btn_share");
				// Shares only when the network check passes. Setting isSharing keeps
				// discardAndFinish from deleting the shared file.
				if (LocalActivity.checkNetworkBeforeShare(LaterVideoEditActivity.this)) {
					AppLog.i("start shareFiles");
					isSharing = true;
					ShareUtil.shareText(
							LaterVideoEditActivity.this,
							getString(R.string.share),
							getString(R.string.share),
							"video share", videoPath,
							"video/*");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking strips the pointer index bits. Only a lifted finger in landscape toggles the
		// bars, each with a slide animation; portrait taps do nothing.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			if (!isPortrait() && !isSeeking) {
				if (controlsVisible) {
					titleBar.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.topbar_translate_hide));
					titleBar.setVisibility(View.INVISIBLE);

					buttonBar.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.bottombar_translate_hide));
					buttonBar.setVisibility(View.INVISIBLE);
				} else {
					titleBar.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.topbar_translate_show));
					titleBar.setVisibility(View.VISIBLE);

					buttonBar.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.bottombar_translate_show));
					buttonBar.setVisibility(View.VISIBLE);
				}
				controlsVisible = !controlsVisible;
			}
			break;
		}
		return true;
	}

	private DialogInterface.OnClickListener marketListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LaterVideoEditActivity.this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		pendingResumeSeek = true;
	}

	/**
	 * Square or undefined orientations count as not portrait and take the landscape branches.
	 */
	private boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Deletes the clip and clears "hasCut" only when no share was started and the file exists. The
	 * screen always closes.
	 */
	private void discardAndFinish() {
		if (!isSharing) {
			File src = new File(videoPath);
			if (src.exists()) {
				// delete old temporary file ...
				SharedPreferences prefs = getSharedPreferences("videoEidt", Activity.MODE_PRIVATE);
				// commit writes synchronously, so the flag is cleared before the file is deleted.
				prefs.edit().putBoolean("hasCut", false).commit();
				src.delete();
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		videoView.release();
		videoView.destroy();
		videoView = null;
		super.onDestroy();
	}

}
