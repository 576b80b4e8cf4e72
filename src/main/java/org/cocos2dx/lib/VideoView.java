/*
 * A SurfaceView that plays one video from an asset. setVideo creates the MediaPlayer, and
 * surfaceCreated attaches, prepares and starts it. stop releases the player and notifies the
 * listener. Every ending goes through stop: natural completion, a failure to prepare, or an
 * outside call.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video on its surface. The listener hears when the video ends or stop() is called.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {

	public interface OnFinishListener {
		void onVideoFinish();
	}

	private MediaPlayer mediaPlayer;

	private OnFinishListener onFinishListener;

	public VideoView(Context context) {
		super(context);
		// Registering itself lets surfaceCreated start playback once the surface exists.
		getHolder().addCallback(this);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		onFinishListener = listener;
	}

	/**
	 * Opens the video; it starts once the surface is created.
	 */
	public void setVideo(AssetFileDescriptor afd) throws IOException {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	}

	/**
	 * Ends the video and tells the listener.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (onFinishListener != null) {
			// The listener runs on every stop call, even when no video was open, so it can hear
			// more than once.
			onFinishListener.onVideoFinish();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If setVideo has not been called, the surface comes up empty and nothing plays.
		if (mediaPlayer == null) {
			return;
		}
		try {
			mediaPlayer.setDisplay(holder);
			// prepare is synchronous, so it blocks the calling thread until the video is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed prepare releases the player and tells the listener, as if the video had
			// ended.
			stop();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
