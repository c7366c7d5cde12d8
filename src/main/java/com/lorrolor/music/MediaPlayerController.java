package com.lorrolor.music;

/**
 * Hands out the running MediaPlayerService, which registers itself here while it exists.
 */
public class MediaPlayerController {
	/**
	 * Created once when the class loads; it holds null whenever no service is alive.
	 */
	private static final MediaPlayerController instance = new MediaPlayerController();
	private MediaPlayerService mediaPlayerService;

	public static MediaPlayerController getInstance() {
		return instance;
	}

	public MediaPlayerService getMediaPlayerService() {
		return mediaPlayerService;
	}

	/**
	 * Package-private, so only code in the music package can register or clear the service.
	 */
	void setMediaPlayerService(MediaPlayerService service) {
		mediaPlayerService = service;
	}
}
