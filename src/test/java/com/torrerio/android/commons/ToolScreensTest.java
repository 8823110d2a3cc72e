/*
 * Drives the commons screens under Robolectric as a user would. Each test lays out files on the
 * emulated storage, opens a screen and taps its views. These files are the shipped config tree or
 * solid-colour photos. The test then reads started Intents, result codes, toasts and pixels back
 * through the shadows. Photo tests clear /sdcard/DCIM before and after, so counts start from the
 * files they write. Colours are compared with a tolerance because the photos are compressed.
 */
package com.torrerio.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrerio.android.cpmp.JobCase;
import com.torrerio.android.cpmp.R;
import com.torrerio.android.cpmp.entity.ExpandableItem;
import com.torrerio.android.cpmp.entity.Option;
import com.torrerio.android.ext_widget.CheckBoxExt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ToolScreensTest extends JobCase {

	/** The app's folder on the device's storage, holding what src/main/storage ships. */
	public static File storage() throws IOException {
		// Copies over whatever earlier tests left and replaces files of the same name; extra files
		// stay.
		copy(new File("src/main/storage"), Environment.getExternalStorageDirectory());
		return new File(Environment.getExternalStorageDirectory(), "cgt_data_support");
	}

	private static void copy(File from, File to) throws IOException {
		// Walks the tree depth first. Each folder is made at the target, even if it already
		// exists, and each child is copied under the same name.
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) {
				copy(f, new File(to, f.getName()));
			}
			return;
		}
		FileInputStream in = new FileInputStream(from);
		FileOutputStream out = new FileOutputStream(to);
		byte[] b = new byte[4096];
		// read gives -1 at the end of the file, which ends the loop; each block writes only the n
		// bytes read.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		out.close();
	}

	/**
	 * Children go first because File.delete fails on a folder that still holds entries.
	 */
	private static void clear(File f) {
		File[] files = f.listFiles();
		// listFiles is null for a plain file or a missing path, so only the delete runs, and it
		// does nothing on a missing path.
		for (int i = 0; files != null && i < files.length; i++) {
			clear(files[i]);
		}
		f.delete();
	}

	/**
	 * Writes a 200 x 150 picture of one colour and returns its file; callers pass folders that may
	 * not exist yet, such as DCIM/thum.
	 */
	private static File photo(File dir, String name, int color) throws IOException {
		Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(dir, name);
		FileUtils.saveBitmap(b, f);
		return f;
	}

	/**
	 * Passes when the red, green and blue differences add up to less than 90, with alpha ignored.
	 * For example, 0xfffc0102 against Color.RED differs by 3 + 1 + 2 = 6. The failure message is
	 * the actual colour in hex.
	 */
	private static void near(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual)) < 90);
	}

	/**
	 * Needs no layout pass: the row comes fresh from the adapter, not from the screen. It goes to
	 * performItemClick with its position as id, and is returned so the test can read its
	 * CheckBoxExt.
	 */
	private static View click(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	@Test
	public void theCategoryTreeIsWalkedLevelByLevelAndTheLeafReturned() throws Exception {
		storage();
		Intent start = new Intent(app, ExpandableList.class).putExtra("etcid", 6);
		Activity top = open(start);
		assertEquals("事件分类", ((TextView) top.findViewById(R.id.task_title)).getText().toString());
		ListView list = (ListView) top.findViewById(R.id.lv_expandable);
		// Category set 6 lists 8 rows at the top. Row 1 has children, so its click starts another
		// ExpandableList instead of returning.
		assertEquals(8, list.getCount());
		click(list, 1);
		Intent deeper = shadowOf(top).getNextStartedActivity();
		Activity level = open(deeper);
		// The title grows by the chosen row's name and a separator at each level.
		assertEquals("事件分类 > 宣传广告 > ", ((TextView) level.findViewById(R.id.task_title)).getText().toString());
		list = (ListView) level.findViewById(R.id.lv_expandable);
		assertEquals(5, list.getCount());
		// Row 0 here is a leaf: the level finishes with RESULT_OK and the chosen item, and passes
		// etcid on.
		click(list, 0);

		assertTrue(level.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(level).getResultCode());
		Intent chosen = shadowOf(level).getResultIntent();
		ExpandableItem item = (ExpandableItem) chosen.getSerializableExtra("selectItem");
		assertEquals("非法小广告", item.getName());
		assertEquals("0201", item.getVal());
		assertEquals(6, chosen.getIntExtra("etcid", 0));
		// the level above hands the choice on and closes too
		shadowOf(top).receiveResult(deeper, Activity.RESULT_OK, chosen);
		assertTrue(top.isFinishing());
		// Equality here means the top passes on the very Intent it received.
		assertEquals(chosen, shadowOf(top).getResultIntent());
	}

	@Test
	public void aTreeOpenedWithoutExtrasGoesDeeperAndBackThereCancelsIt() throws Exception {
		storage();
		Activity top = open(ExpandableList.class);
		click((ListView) top.findViewById(R.id.lv_expandable), 1);
		Intent deeper = shadowOf(top).getNextStartedActivity();
		Activity level = open(deeper);
		// Without etcid the path starts at the chosen row, with no root title in front.
		assertEquals("宣传广告 > ", ((TextView) level.findViewById(R.id.task_title)).getText().toString());
		level.onBackPressed();
		assertTrue(level.isFinishing());
		// The level's own code and Intent are played back to the top, and the cancel travels up.
		shadowOf(top).receiveResult(deeper, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
		assertTrue(top.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(top).getResultCode());
	}

	@Test
	public void photosOfDcimAreCheckedDeletedAndTaken() throws Exception {
		// ImgList reads the device path itself
		File dcim = new File("/sdcard/DCIM");
		clear(dcim);
		photo(dcim, "a.jpg", Color.RED);
		photo(dcim, "b.jpg", Color.GREEN);
		photo(dcim, "c.jpg", Color.BLUE);
		ActivityController<ImgList> screen = Robolectric.buildActivity(ImgList.class).setup();
		Activity a = screen.get();
		GridView grid = (GridView) a.findViewById(R.id.lv_img_list);
		assertEquals(3, grid.getCount());
		// Opening the screen makes one thumbnail per photo in DCIM/thum.
		assertEquals(3, new File(dcim, "thum").list().length);

		File first = new File(((CheckBoxExt) click(grid, 0).findViewById(R.id.img_item_ck)).getValue());
		File second = new File(((CheckBoxExt) click(grid, 1).findViewById(R.id.img_item_ck)).getValue());
		// Two checked photos are refused with a toast, and the screen stays open.
		a.findViewById(R.id.rdo_ok).performClick();
		assertEquals("只允许选择一张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.rdo_delete_selected).performClick();
		// Deleting the checked pair removes both photos and their thumbnails, and the grid drops
		// to the one left.
		assertFalse(first.exists() || second.exists());
		assertEquals(1, new File(dcim, "thum").list().length);
		assertEquals(1, grid.getCount());

		View last = click(grid, 0);
		String path = ((CheckBoxExt) last.findViewById(R.id.img_item_ck)).getValue();
		// The long-click listener is called directly with the row that click built, so no real
		// touch is needed.
		grid.getOnItemLongClickListener().onItemLongClick(grid, last, 0, 0);
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectImgBrower.class.getName(), shown.getComponent().getClassName());
		assertEquals(path, shown.getStringExtra("currentPath"));
		// back from it, the grid shows the photos again, the check kept
		screen.pause().stop().restart().start().resume();
		assertEquals(1, grid.getCount());
		assertTrue(((CheckBoxExt) grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_item_ck)).isChecked());
		a.findViewById(R.id.rdo_ok).performClick();
		// The chosen photo comes back with result code 8, its path a value in the checkedImgPath
		// map.
		assertEquals(8, shadowOf(a).getResultCode());
		Map<?, ?> taken = (Map<?, ?>) shadowOf(a).getResultIntent().getSerializableExtra("checkedImgPath");
		assertEquals(path, taken.values().iterator().next());
		clear(dcim);
	}

	/**
	 * Sends one event at the centre of child, in the parent's coordinates, stamped with the
	 * current uptime.
	 */
	private static void touch(View v, int action, View child) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
				child.getLeft() + child.getWidth() / 2, child.getTop() + child.getHeight() / 2, 0));
	}

	@Test
	public void aLongPressOnlyShowsThePhotoAndATapChecksOneWhenNoChoiceIsGiven() throws Exception {
		File dcim = new File("/sdcard/DCIM");
		clear(dcim);
		photo(dcim, "a.jpg", Color.RED);
		photo(dcim, "b.jpg", Color.GREEN);
		Activity a = open(new Intent(app, ImgList.class).putExtra("from", "send"));
		GridView grid = (GridView) a.findViewById(R.id.lv_img_list);
		// A real press: down, then a second of looper time so the long press fires, then up.
		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SelectImgBrower.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The long press only opened the viewer; the row under it stays unchecked.
		assertFalse(((CheckBoxExt) grid.getChildAt(0).findViewById(R.id.img_item_ck)).isChecked());

		// With from set to send, a tap checks one photo, and ok returns a map holding just that
		// path.
		String path = ((CheckBoxExt) click(grid, 1).findViewById(R.id.img_item_ck)).getValue();
		a.findViewById(R.id.rdo_ok).performClick();
		Map<?, ?> taken = (Map<?, ?>) shadowOf(a).getResultIntent().getSerializableExtra("checkedImgPath");
		assertEquals(1, taken.size());
		assertEquals(path, taken.values().iterator().next());
		clear(dcim);
	}

	@Test
	public void theNextPageIsAddedOnTheUiThread() throws Exception {
		File dcim = new File("/sdcard/DCIM");
		clear(dcim);
		// Sixteen photos make more than one page, so a second page has to load.
		for (int i = 0; i < 16; i++) {
			photo(dcim, i + ".jpg", Color.RED);
		}
		ImgList a = (ImgList) open(ImgList.class);
		GridView grid = (GridView) a.findViewById(R.id.lv_img_list);
		// the first page is 15 of the folder's entries, the thum folder maybe one of them
		int page = grid.getCount();
		// Scrolls to the last row and lets the layout settle, so the listener sees the list at its
		// end.
		grid.setSelection(page - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// the user scrolls to the bottom twice
		a.onScrollListener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		a.onScrollListener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Waits up to 3 s of real time for the worker. The count must not change here, because
		// rows are only added once the main looper runs.
		for (int i = 0; i < 30 && grid.getAdapter().getCount() == page; i++) {
			Thread.sleep(100);
		}
		assertEquals(page, grid.getAdapter().getCount());
		idle(100);
		// Once the posted rows run, the grid holds all 16, and the second scroll event added none
		// twice.
		assertEquals(16, grid.getCount());
		clear(dcim);
	}

	@Test
	public void aPhotoIsDrawnOnInAPickedColourAndSaved() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		File photo = photo(dir, "d.jpg", Color.WHITE);
		// A white thumbnail under the same name in DCIM/thum, to see whether saving drops it.
		File thum = photo(new File(dir, "thum"), "d.jpg", Color.WHITE);
		Activity brower = open(new Intent(app, SelectImgBrower.class).putExtra("currentPath", photo.getPath()));
		brower.findViewById(R.id.rdo_scrawl).performClick();
		Activity scrawl = next(brower, 500);
		idle(100);
		View canvas = ((ViewGroup) scrawl.findViewById(R.id.ll_container)).getChildAt(0);

		scrawl.findViewById(R.id.rdo_switch_color).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The swatches are the children of the first view in the dialog's content frame; the
		// asserts below find swatch 5 as blue.
		ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		swatches.getChildAt(5).performClick();
		assertFalse(picker.isShowing());
		// A horizontal stroke along y = 40 from x = 20 to 120: down, ten moves, up.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 40, 0));
		for (int x = 30; x <= 120; x += 10) {
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 40, 0));
		}
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 40, 0));
		scrawl.findViewById(R.id.rdo_save).performClick();

		assertTrue(scrawl.isFinishing());
		// Saving removes the stale thumbnail. The photo has blue on the stroke at (70, 40) and
		// stays white below it at (70, 100).
		assertFalse(thum.exists());
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		near(Color.BLUE, saved.getPixel(70, 40));
		near(Color.WHITE, saved.getPixel(70, 100));
	}

	@Test
	public void aMissingPhotoGivesABlankCanvasAfterAnEarlierScrawl() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		File photo = photo(dir, "g.jpg", Color.WHITE);
		// A first ScrawlView works on g.jpg and is left paused, so anything it leaves behind could
		// show in the next one.
		Robolectric.buildActivity(ScrawlView.class, new Intent(app, ScrawlView.class).putExtra("currentPath", photo.getPath()))
				.setup().pause();
		// h.jpg is never written, so this screen has no photo to load.
		Activity scrawl = open(new Intent(app, ScrawlView.class).putExtra("currentPath", new File(dir, "h.jpg").getPath()));
		scrawl.findViewById(R.id.rdo_clean_paint).performClick();
		View canvas = ((ViewGroup) scrawl.findViewById(R.id.ll_container)).getChildAt(0);
		Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(shown));
		// Grey 0xffaaaaaa is expected; white from g.jpg would differ by 3 x 85 = 255 and fail.
		near(0xffaaaaaa, shown.getPixel(50, 50));
	}

	@Test
	public void thePhotoFolderOfTheConfigIsListedWithThumbnails() throws Exception {
		// The photos folder inside the copied config tree is the one this screen lists.
		File photos = new File(storage(), "photos");
		photo(photos, "e.jpg", Color.RED);
		photo(photos, "f.jpg", Color.GREEN);
		Activity a = open(ImgListBrower.class);
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.fl_img_file_);
		assertEquals(2, rows.getChildCount());
		// One row and one thumbnail in photos/thum per photo.
		assertEquals(2, new File(photos, "thum").list().length);

		View row = rows.getChildAt(0);
		String name = ((TextView) row.findViewById(R.id.lbl_img_name)).getText().toString();
		assertTrue(((ImageView) row.findViewById(R.id.img_file_res)).getDrawable() != null);
		CheckBoxExt ck = (CheckBoxExt) row.findViewById(R.id.img_item_ck);
		ck.performClick();
		assertTrue(ck.isChecked());
		// The box carries the photo's full path, and a tap on the row opens the viewer on that
		// same path.
		assertEquals(new File(photos, name).getPath(), ck.getValue());
		row.performClick();
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectImgBrower.class.getName(), shown.getComponent().getClassName());
		assertEquals(new File(photos, name).getPath(), shown.getStringExtra("currentPath"));
	}

	@Test
	public void aListPopupOfViewsOnlyClosesOnItsViewsAndRows() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Button opener = new Button(a);
		ArrayList<Option> options = new ArrayList<Option>();
		options.add(new Option("手机号登录", "2"));
		SelectDialog dialog = new SelectDialog("使用以下账号登录", options, opener);
		// a bound view tapped before the popup shows
		opener.performClick();
		dialog.show();
		// pwLayer and lvLayerNameData are the dialog's popup and its list, read straight from its
		// fields.
		PopupWindow shown = dialog.pwLayer;
		assertTrue(shown.isShowing());
		// a row as the popup lists it (its row layout, option_dialog_item, is not in the resources)
		LinearLayout row = new LinearLayout(a);
		TextView name = new TextView(a);
		name.setId(R.id.lbl_dialog);
		row.addView(name);
		TextView val = new TextView(a);
		val.setId(R.id.hidden_info);
		row.addView(val);
		dialog.lvLayerNameData.performItemClick(row, 0, 0);
		assertFalse(shown.isShowing());
	}

	/** The colour in the middle of the picture the view shows, once it shows one (3 s at most). */
	private int shown(ImageView img) throws InterruptedException {
		// A null bitmap counts as not yet loaded; the drawable must already be a BitmapDrawable.
		for (int i = 0; i < 30 && ((BitmapDrawable) img.getDrawable()).getBitmap() == null; i++) {
			idle(100);
		}
		return ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(20, 20);
	}

	@Test
	public void theArrowsStepThroughTheServersPictures() throws Exception {
		// upMedia gives back ids, and these make up the imgList JSON the browser reads.
		String red = upMedia(photo(app.getCacheDir(), "red.jpg", Color.RED));
		String blue = upMedia(photo(app.getCacheDir(), "blue.jpg", Color.BLUE));
		Activity a = open(new Intent(app, ImageBrowser.class).putExtra("imgList",
				"[{\"id\":\"" + red + "\"},{\"id\":\"" + blue + "\"}]"));
		ImageView img = (ImageView) a.findViewById(R.id.img_popup);
		int[] steps = { R.id.dire_right, R.id.dire_right, R.id.dire_left };
		// Right from red shows blue, right again stays on blue at the end of the list, and left
		// returns to red.
		int[] colours = { Color.BLUE, Color.BLUE, Color.RED };
		near(Color.RED, shown(img));
		for (int i = 0; i < steps.length; i++) {
			a.findViewById(steps[i]).performClick();
			near(colours[i], shown(img));
		}
		a.findViewById(R.id.btn_exit).performClick();
		assertTrue(a.isFinishing());
	}

	/** Two fingers gap apart, the second going down, moving or going up. */
	private static MotionEvent fingers(int action, int gap) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[1].id = 1;
		// Pointer 0 sits at x = 50 and pointer 1 at 50 + gap, both at y = 0.
		at[0].x = 50;
		at[1].x = 50 + gap;
		// Pointer index 1 in the action makes a pointer down or up refer to the second finger. The
		// later arguments set x and y precision to 1 and everything else to 0.
		return MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aPinchZoomsTheShownPictureAndTheNextOneStartsUnzoomed() throws Exception {
		String red = upMedia(photo(app.getCacheDir(), "red.jpg", Color.RED));
		String blue = upMedia(photo(app.getCacheDir(), "blue.jpg", Color.BLUE));
		Activity a = open(new Intent(app, SmGalleryBrowser.class).putExtra("currentId", red).putExtra("imgList",
				"[{\"id\":\"" + red + "\"},{\"id\":\"" + blue + "\"}]"));
		Gallery gallery = (Gallery) a.findViewById(R.id.gallery);
		// Waits up to 5 s of looper time for the gallery to show.
		for (int i = 0; i < 50 && gallery.getVisibility() != View.VISIBLE; i++) {
			idle(100);
		}
		for (int step = 0; step < 2; step++) {
			gallery.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 100));
			gallery.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 200));
			gallery.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 200));
			// 100 px wider is 100 / 854 more of the 480 px wide picture
			assertEquals(536, gallery.getSelectedView().getLayoutParams().width);
			gallery.setSelection(1);
			idle(100);
		}
	}

	@Test
	public void aBrowserGivenNoPicturesShowsNoneAndCloses() throws Exception {
		// An empty list and a cut-off JSON text must both leave the image empty while arrows and
		// exit still work.
		String[] lists = { "[]", "[{\"id\":" };
		for (String list : lists) {
			Activity a = open(new Intent(app, ImageBrowser.class).putExtra("imgList", list));
			a.findViewById(R.id.dire_left).performClick();
			a.findViewById(R.id.dire_right).performClick();
			assertTrue(((ImageView) a.findViewById(R.id.img_popup)).getDrawable() == null);
			a.findViewById(R.id.btn_exit).performClick();
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void aConnectedNetworkIsFoundWhereTheOtherKindIsMissing() throws Exception {
		// setNetworkInfo with null takes that network type away from the shadow.
		ShadowConnectivityManager networks = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// no Wi-Fi, mobile data connected (as Robolectric's device is)
		networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertTrue(SmRedirect.isNetworkAvailable(app));
		// a Wi-Fi-only tablet on Wi-Fi
		networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Either kind connected is enough.
		assertTrue(SmRedirect.isNetworkAvailable(app));
	}

	@Test
	public void aLongTextIsEditedAndGivenBack() throws Exception {
		Activity a = open(new Intent(app, TextAreaActivity.class).putExtra("text_value", "路灯不亮"));
		EditText et = (EditText) a.findViewById(R.id.edit_val);
		assertEquals("路灯不亮", et.getText().toString());
		// Waits past the keyboard's delayed step before editing.
		idle(300);
		et.setText(" 路灯不亮，已有三天 ");
		a.findViewById(R.id.btn).performClick();
		idle(100);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result is trimmed: the spaces around the edited text are dropped.
		assertEquals("路灯不亮，已有三天", shadowOf(a).getResultIntent().getStringExtra("result_text_value"));
		// opened again and tapped at once, before the keyboard's 200 ms are up
		a = open(new Intent(app, TextAreaActivity.class).putExtra("text_value", "井盖丢了"));
		a.findViewById(R.id.btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// Tapped at once, the untouched text comes back as given.
		assertEquals("井盖丢了", shadowOf(a).getResultIntent().getStringExtra("result_text_value"));
	}
}
