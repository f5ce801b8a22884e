package com.obrinia.laitesmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obrinia.laitesmarthome.activity.AddControlsActivity;
import com.obrinia.laitesmarthome.activity.CaptureActivity;
import com.obrinia.laitesmarthome.activity.MainActivity;
import com.obrinia.laitesmarthome.entity.MyCamera;
import com.obrinia.laitesmarthome.ui.MyCameraUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * The four fields the page requires, in the order fill() takes its values; et_width is not
	 * among them and is set separately where a test needs it.
	 */
	private static final int[] FIELDS = { R.id.et_video_name, R.id.et_video_uid, R.id.et_account, R.id.et_password };
	private AppHarness h;
	private int room;
	private AddControlsActivity activity;
	private View page;

	/** The phone's media store: turns the file a picture is asked into (targetSdk 19) into its uri. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		/**
		 * Returning true lets the provider serve calls once it is registered under the "media"
		 * authority; the other operations just return null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		h = new AppHarness().withHost();
		room = h.addRoom("Door");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only an intent with room_id needs the pager moved to page 1; edit intents without it must
	 * already open there, which the assert checks for both kinds before page is taken from the
	 * adapter.
	 */
	private void open(Intent intent) {
		activity = Robolectric.buildActivity(AddControlsActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		if (intent.hasExtra("room_id")) {
			pager.setCurrentItem(1);
			idle();
		}
		assertEquals(1, pager.getCurrentItem());
		page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
	}

	private EditText field(int id) {
		return (EditText) page.findViewById(id);
	}

	/**
	 * values[i] goes into FIELDS[i], so at least four values are needed.
	 */
	private void fill(String... values) {
		for (int i = 0; i < FIELDS.length; i++) {
			field(FIELDS[i]).setText(values[i]);
		}
	}

	/**
	 * Idling after the click lets the page's toast or finish run before the caller asserts.
	 */
	private void ok() {
		page.findViewById(R.id.bt_ok).performClick();
		idle();
	}

	@Test
	public void cameraPageNeedsEveryField() {
		open(new Intent().putExtra("room_id", room));
		// Each round refills all four fields and blanks just one with a single space, so a
		// whitespace-only value must count as missing and must leave the page open.
		for (int missing = 0; missing < FIELDS.length; missing++) {
			fill("Gate", "UID1", "admin", "pw");
			field(FIELDS[missing]).setText(" ");
			ok();
			assertEquals("所有选项都为必填选项", ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
		}
		fill("Gate", "UID1", "admin", "pw");
		// Eleven digits exceed the largest int (2147483647), so with every required field valid
		// the width alone must bring the format-error toast, and no camera may be saved.
		field(R.id.et_width).setText("99999999999");
		ok();
		assertEquals("输入内容格式错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(0, h.dao.QueryCamera(room).size());
	}

	@Test
	public void editTypeWithoutAnIdSavesANewCamera() {
		// Type 3 without an id must still save a new camera in the room.
		open(new Intent().putExtra("room_id", room).putExtra("type", 3));
		fill("Gate", "UID1", "admin", "pw");
		ok();
		assertTrue(activity.isFinishing());
		assertEquals("Gate", h.dao.QueryCamera(room).get(0).getmName());
	}

	@Test
	public void addsAndEditsACameraThatTheRoomShows() {
		open(new Intent().putExtra("room_id", room));
		fill("Gate", "UID1", "admin", "pw");
		// Ticking the size box makes the width count; the expected height 100 is never typed, so
		// it is the value the page keeps when only the width is set.
		page.findViewById(R.id.cb_seting_size).performClick();
		field(R.id.et_width).setText("320");
		ok();
		assertTrue(activity.isFinishing());
		MyCamera saved = h.dao.QueryCamera(room).get(0);
		assertEquals("Gate UID1 admin pw true 320 100", saved.getmName() + " " + saved.getUID() + " " + saved.getmAcc() + " "
				+ saved.getPassword() + " " + saved.isSize() + " " + saved.getW() + " " + saved.getH());

		// A fresh MainActivity builds its room page from the database; its private mView must hold
		// exactly one MyCameraUI for this camera, with tv_prompt hidden.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ViewGroup roomView = (ViewGroup) AppHarness.get(((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(0), "mView");
		assertEquals(1, roomView.getChildCount());
		MyCameraUI tile = (MyCameraUI) roomView.getChildAt(0);
		assertEquals(View.GONE, tile.findViewById(R.id.tv_prompt).getVisibility());

		// No room_id here: the camera id, type 3 and isEdit make the page load the saved values
		// and update that row, so the count stays 1.
		open(new Intent().putExtra("id", saved.getId()).putExtra("type", 3).putExtra("isEdit", true));
		assertEquals("Gate", field(R.id.et_video_name).getText().toString());
		assertEquals("320", field(R.id.et_width).getText().toString());
		field(R.id.et_video_name).setText("Back gate");
		ok();
		assertTrue(activity.isFinishing());
		assertEquals(1, h.dao.QueryCamera(room).size());
		assertEquals("Back gate", h.dao.QueryCamera(room).get(0).getmName());
	}

	@Test
	public void scanReadsTheQrCodeOfTheCameraPictureIntoTheUid() throws Exception {
		// A fake camera app that answers ACTION_IMAGE_CAPTURE, plus the Media provider, lets
		// CaptureActivity start its picture request and get an output uri.
		ComponentName camApp = new ComponentName("com.example.camera", "com.example.camera.Shoot");
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(h.app.getPackageManager()).addActivityIfNotPresent(camApp);
		shadowOf(h.app.getPackageManager()).addIntentFilterForActivity(camApp, capture);
		Robolectric.setupContentProvider(Media.class, "media");
		open(new Intent().putExtra("room_id", room));
		page.findViewById(R.id.bt_scanning).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		// The QR matrix is drawn pixel by pixel into a 240x240 bitmap, set modules black and the
		// rest white.
		BitMatrix qr = new QRCodeWriter().encode("CAM-UID-0042", BarcodeFormat.QR_CODE, 240, 240);
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				picture.setPixel(x, y, qr.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		// The first round leaves the output file unwritten, so the scanner must cancel with the
		// capture_failed toast; the second writes the PNG to the EXTRA_OUTPUT path and must return
		// the decoded text under result, which is then handed to the camera page as the scan
		// request's result.
		for (boolean withCode : new boolean[] { false, true }) {
			// Each round builds a new scanner from the same scan intent, so the first round's
			// cancel does not carry into the second.
			CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
			ShadowActivity.IntentForResult shot = shadowOf(scanner).getNextStartedActivityForResult();
			Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (withCode) {
				try (FileOutputStream file = new FileOutputStream(out.getPath())) {
					picture.compress(Bitmap.CompressFormat.PNG, 100, file);
				}
			}
			shadowOf(scanner).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
			assertTrue(scanner.isFinishing());
			if (!withCode) {
				assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
				assertEquals(h.app.getString(R.string.capture_failed), ShadowToast.getTextOfLatestToast());
				continue;
			}
			assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
			assertEquals("CAM-UID-0042", shadowOf(scanner).getResultIntent().getStringExtra("result"));
			shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		}
		// Only the successful round reaches the page, so the UID field holds the decoded text.
		assertEquals("CAM-UID-0042", field(R.id.et_video_uid).getText().toString());
	}

	@Test
	public void tileButtonsToggleOnlyWhileTheChannelIsUp() {
		final List<String> calls = new ArrayList<String>();
		// Overriding the four audio calls records their order without touching a real channel.
		MyCamera camera = new MyCamera("Gate", "UID1", "admin", "pw") {
			@Override public void startListening(int c) { calls.add("listen"); }
			@Override public void stopListening(int c) { calls.add("unlisten"); }
			@Override public void startSpeaking(int c) { calls.add("talk"); }
			@Override public void stopSpeaking(int c) { calls.add("untalk"); }
		};
		MyCameraUI tile = new MyCameraUI(Robolectric.buildActivity(Activity.class).setup().get(), camera);
		idle();
		assertEquals(View.GONE, tile.findViewById(R.id.tv_prompt).getVisibility());
		View listen = tile.findViewById(R.id.ib_listener);
		View talk = tile.findViewById(R.id.ib_call);
		// Expected trace: listen gives listen; pressing talk gives unlisten, talk; releasing gives
		// listen, untalk; mute gives unlisten, untalk; two more listen clicks give listen then
		// unlisten, nine calls in all.
		listen.performClick();
		assertEquals("开始监听", ShadowToast.getTextOfLatestToast());
		// ACTION_DOWN must be consumed (true), otherwise the ACTION_UP that ends talking would not
		// be delivered to the button.
		assertTrue(talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		tile.findViewById(R.id.ib_mute).performClick();
		assertEquals("静音", ShadowToast.getTextOfLatestToast());
		listen.performClick();
		listen.performClick();
		assertEquals("关闭监听", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("listen", "unlisten", "talk", "listen", "untalk", "unlisten", "untalk", "listen", "unlisten"), calls);

		// After disconnect none of the three buttons may call the camera, and the latest toast is
		// still the one from before, so no new toast was shown either.
		camera.disconnect();
		calls.clear();
		listen.performClick();
		tile.findViewById(R.id.ib_mute).performClick();
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("关闭监听", ShadowToast.getTextOfLatestToast());
		assertEquals(0, calls.size());
	}
}
