/*
 * Plays a stream in a VideoView with a MediaController attached. Playback starts right away in
 * onCreate, pauses in onPause and is stopped for good in onDestroy.
 */
package com.aldemex.course.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.aldemex.course.R;

/**
 * 全屏播放视频课程，地址在 "videourl" 里，播放完自动关闭。
 */
public class VideoPlayerActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The fullscreen flag and the no-title feature are both set before setContentView, which
		// the feature request requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplayer);

		String videoUrl = getIntent().getStringExtra("videourl");
		// Read only for the log line below.
		String curriculumID = getIntent().getStringExtra("CurriculumID");
		Log.i("VideoPlayerActivity", "CurriculumID: " + curriculumID + " videourl: " + videoUrl);

		videoView = (VideoView) findViewById(R.id.videoLayout);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// The "videourl" extra is required here, because Uri.parse does not accept null.
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
	}
}
