/*
 * Registers itself with the controller when created so that activities can query it. Each start
 * intent that carries a data URI releases the current player, then prepares a new one
 * asynchronously and starts it once preparation is done. A failure during setup releases the
 * player, so isPlayerOpen turns false. On destroy it releases the player and unregisters itself
 * only if it is still the registered service.
 */
package com.lorrolor.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays the audio URI that its start intent carries.
 */
public class MediaPlayerService extends Service {
	private MediaPlayer mediaPlayer;
	private Uri trackUri;

	@Override
	public void onCreate() {
		super.onCreate();
		MediaPlayerController.getInstance().setMediaPlayerService(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getData() != null) {
			releasePlayer();
			trackUri = intent.getData();
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(this, trackUri);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				Log.w(getClass().getSimpleName(), "Cannot play " + trackUri, e);
				releasePlayer();
			}
		}
		// The service is not restarted with a null intent after being killed; an intent without
		// data leaves the current player untouched.
		return START_NOT_STICKY;
	}

	public boolean isPlayerOpen() {
		return mediaPlayer != null;
	}

	public String getTrackName() {
		return trackUri == null ? null : trackUri.getLastPathSegment();
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		if (MediaPlayerController.getInstance().getMediaPlayerService() == this) {
			MediaPlayerController.getInstance().setMediaPlayerService(null);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
