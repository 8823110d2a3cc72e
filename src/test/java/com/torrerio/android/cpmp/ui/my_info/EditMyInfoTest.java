/*
 * Exercises the profile editor: nickname and sex are saved to the server, and the avatar comes
 * from the gallery or the camera through a crop request. chooseSource picks the source from a
 * popup list; each outside step is then simulated by handing a result back to the activity: a
 * content URI with a stream registered on the content resolver for the gallery, a file written at
 * the EXTRA_OUTPUT path for the camera, and a bitmap in the data extra for the crop. Camera tests
 * register a media store provider first and also check a recreated screen.
 */
package com.torrerio.android.cpmp.ui.my_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.torrerio.android.commons.SmSharedPrefer;
import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EditMyInfoTest extends JobCase {

	/**
	 * A solid-colour square; its size is the width later checks compare, as with 116 after the
	 * crop.
	 */
	private static Bitmap picture(int size) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 60, 40));
		return b;
	}

	/** Taps the avatar button and a row of the photo-source popup ("相册" 0, "拍照" 1); returns the intent started. */
	private Intent chooseSource(Activity edit, int row) {
		edit.findViewById(R.id.btn_update_personal_icon).performClick();
		// The popup is read as the latest shown on the application, so this must follow the button
		// click directly.
		ListView rows = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog_data);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return shadowOf(edit).getNextStartedActivity();
	}

	@Test
	public void galleryAvatarIsCroppedUploadedLinkedAndShown() throws Exception {
		signIn("alice", "Alice");
		Activity edit = open(EditMyInfo.class);
		((EditText) edit.findViewById(R.id.et_nick_name)).setText("小艾");
		((RadioButton) edit.findViewById(R.id.rdo_user_sex_woman)).setChecked(true);

		Intent pick = chooseSource(edit, 0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture(300).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// Each read of the picked URI gets a new stream over the same PNG bytes, so the app may
		// open it more than once.
		shadowOf(edit.getContentResolver()).registerInputStreamSupplier(photo, new Supplier<InputStream>() {
			public InputStream get() {
				return new ByteArrayInputStream(bytes);
			}
		});
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 116-pixel bitmap in data, the image the save uploads and the
		// reopened screen shows.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(116)));
		edit.findViewById(R.id.btn_save_my_info).performClick();
		idle(800);

		// Both success toasts are joined: one for the avatar upload, one for the profile update.
		assertEquals("头像更新成功！资料更新成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		String icon = new SmSharedPrefer(app, "initUserData").getVal("acciconid");
		JSONObject acc = new JSONObject(post(R.string.accinfourl, "uname", "alice"));
		assertEquals("小艾", acc.getString("name"));
		assertEquals("女", acc.getString("sex"));
		// The icon id kept locally must match the one linked to the account on the server.
		assertEquals(icon, acc.getString("acciconid"));

		Activity again = open(EditMyInfo.class);
		idle(500);
		ImageView shown = (ImageView) again.findViewById(R.id.ivw_user_icon);
		// Width 116 shows the image came from the cropped upload and not the 300-pixel original.
		assertEquals(116, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void cameraPhotoGoesToTheCrop() throws Exception {
		Robolectric.setupContentProvider(host.MediaStoreProvider.class, MediaStore.AUTHORITY);
		signIn("alice", "Alice");
		Activity edit = open(EditMyInfo.class);
		Intent capture = chooseSource(edit, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera intent names the file it expects; the test writes a JPEG there itself and
		// then reports success with no data.
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream os = new FileOutputStream(shot);
		picture(1600).compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);

		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's data URI points to a file that is not empty.
		assertTrue(new File(crop.getData().getPath()).length() > 0);
	}

	@Test
	public void aCameraPhotoOutlivesTheScreenBeingMadeAgainAndAMissingOneIsPassedOver() throws Exception {
		Robolectric.setupContentProvider(host.MediaStoreProvider.class, MediaStore.AUTHORITY);
		signIn("alice", "Alice");
		ActivityController<EditMyInfo> screen = Robolectric.buildActivity(EditMyInfo.class).setup();
		Intent capture = chooseSource(screen.get(), 1);
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream os = new FileOutputStream(photo);
		picture(600).compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		// After recreation the photo must still be found, so the result below still starts the
		// crop.
		screen.recreate();
		// Calls onActivityResult directly with request code 1, the code this camera result is
		// delivered under.
		screen.get().onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", shadowOf(screen.get()).getNextStartedActivity().getAction());

		// the camera came back without writing its file (a second capture within the same
		// second is given the same file name, so the first photo goes)
		photo.delete();
		chooseSource(screen.get(), 1);
		// With the file deleted, a successful camera result starts nothing instead of a crop.
		screen.get().onActivityResult(1, Activity.RESULT_OK, null);
		assertNull(shadowOf(screen.get()).getNextStartedActivity());
	}

	@Test
	public void aSexNeitherManNorWomanIsShownAndSavedAsNone() throws Exception {
		signIn("alice", "Alice");
		// A stored sex other than the two radio choices leaves both unchecked.
		new SmSharedPrefer(app, "initUserData").putVal("sex", "未知");
		Activity edit = open(EditMyInfo.class);
		assertFalse(((RadioButton) edit.findViewById(R.id.rdo_user_sex_man)).isChecked());
		assertFalse(((RadioButton) edit.findViewById(R.id.rdo_user_sex_woman)).isChecked());
		edit.findViewById(R.id.btn_save_my_info).performClick();
		idle(800);

		assertEquals("资料更新成功！", ShadowToast.getTextOfLatestToast());
		// what is kept is also what is sent
		assertEquals("", new SmSharedPrefer(app, "initUserData").getVal("sex"));
	}
}
