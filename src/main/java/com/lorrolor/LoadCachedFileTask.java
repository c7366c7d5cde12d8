/*
 * Opens the named file from the app's private storage on a background thread, reads all of it as
 * UTF-8 and hands the text to the delegate on the main thread; a missing or unreadable file gives
 * null.
 */
package com.lorrolor;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one of the app's files in the background and hands its text, or null when there is none,
 * to its delegate.
 */
public class LoadCachedFileTask extends AsyncTask<Void, Void, String> {
	public interface LoadCachedFilesTaskDelegate {
		void loadCachedFileComplete(String xml);
	}

	private final LoadCachedFilesTaskDelegate delegate;
	private final Context context;
	private final String filename;

	public LoadCachedFileTask(LoadCachedFilesTaskDelegate delegate, Context context, String filename) {
		this.delegate = delegate;
		this.context = context;
		this.filename = filename;
	}

	@Override
	protected String doInBackground(Void... params) {
		try (FileInputStream in = context.openFileInput(filename)) {
			return readText(in);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String xml) {
		delegate.loadCachedFileComplete(xml);
	}

	/**
	 * Copies the stream in 8 KB chunks until read returns -1 and decodes only at the end, so a
	 * multi-byte character split across two chunks still decodes correctly; the caller closes the
	 * stream.
	 */
	static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
