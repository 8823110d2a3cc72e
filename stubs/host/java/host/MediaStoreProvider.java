/*
 * Part of the host, written for this project: the device's media store, as far as the camera
 * intent meets it. On the platform, starting ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT makes the
 * intent ask the media store for the file's address; Robolectric has no media store, so a test
 * that takes a photo registers this one (Robolectric.setupContentProvider).
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
	public boolean onCreate() {
		return true;
	}

	/** Scans the file named by arg and gives its address. */
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
