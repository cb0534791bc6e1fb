/*
 * Tests OFCamera.getPicture end to end through the bridge. Each request's started intent is
 * answered as another app would answer it: getPicture issues the request, jpeg writes a red
 * picture where the request asked, and answer delivers the activity result and parses any callback
 * that reached the page. The tests cover the camera, picker and album sources, with and without a
 * crop step, base64 and path results, cancellation, and the in-app HCameraActivity.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.garvarel.orchestra.extension.util.face.camer.HCameraActivity;
import com.garvarel.orchestra.extension.util.face.camer.HPreview;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * OFCamera.getPicture with the camera app, the picker and the album standing in as the device's
 * apps: each gets the request, writes its picture and answers with an activity result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

	private Page page;

	@Before
	public void setUp() {
		// With storage mounted and DeviceProvider installed, EXTRA_OUTPUT URIs and media rows can
		// be resolved during the tests.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DeviceProvider.install();
		page = new Page();
	}

	/**
	 * A 16 by 12 solid red JPEG at quality 90. Parent folders are created first because the
	 * requested output folders may not exist yet.
	 */
	private static void jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private ShadowActivity.IntentForResult getPicture(String params) throws Exception {
		// Every request uses the callback "picture". The intent the extension launched is then
		// taken from the activity's queue of started-for-result intents.
		page.execute("{\"extension\":\"OFCamera\",\"method\":\"getPicture\",\"params\":[" + params + "],\"callback\":\"picture\"}");
		return shadowOf(page.activity).getNextStartedActivityForResult();
	}

	/** The other app answers; the callback that reached the page, if any. */
	private JSONObject answer(ShadowActivity.IntentForResult request, int result, Intent data) throws Exception {
		// The previous script is kept so the comparison below can tell whether this result
		// produced a new evaluation.
		String before = page.shadow().getLastEvaluatedJavascript();
		shadowOf(page.activity).receiveResult(request.intent, result, data);
		// Idling lets any work posted while handling the result finish before the last script is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		String script = page.shadow().getLastEvaluatedJavascript();
		// The check compares references: a new evaluation yields a new string object. null means
		// no callback yet, e.g. when a crop was started instead.
		return script == before ? null : new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
	}

	/** The file behind the EXTRA_OUTPUT of the request, as a media row or a file URI. */
	private File output(ShadowActivity.IntentForResult request) {
		Uri uri = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A file URI gives the path directly. A content URI is resolved through its media row's
		// _data column in DeviceProvider.
		if (!"content".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		try (Cursor c = page.activity.getContentResolver().query(uri, new String[] {"_data"}, null, null, null)) {
			c.moveToFirst();
			return new File(c.getString(0));
		}
	}

	private static void assertPicture(JSONObject callback) {
		// The result is expected to be base64 JPEG data. If decoding fails the bitmap is null and
		// the callback text is shown.
		byte[] bytes = Base64.decode(callback.optString("result"), Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertNotNull(callback.toString(), bitmap);
		// JPEG is lossy, so the pixel is only required to be clearly red: red above 200 and green
		// below 50.
		assertTrue(Color.red(bitmap.getPixel(2, 2)) > 200 && Color.green(bitmap.getPixel(2, 2)) < 50);
	}

	private Uri galleryImage() throws Exception {
		File file = new File(page.activity.getCacheDir(), "gallery.jpg");
		jpeg(file);
		ContentValues values = new ContentValues();
		// The media row points at the cache file through _data, so resolving the returned URI
		// leads back to gallery.jpg.
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		return page.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Test
	public void defaultCameraGivesBase64ThenAPathAfterItsCrop() throws Exception {
		// destinationType 0 asks for base64 data. The default source is the camera app, launched
		// with ACTION_IMAGE_CAPTURE.
		ShadowActivity.IntentForResult camera = getPicture("{\"quality\":80,\"destinationType\":0}");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		jpeg(output(camera));
		assertPicture(answer(camera, Activity.RESULT_OK, new Intent()));

		camera = getPicture("{\"destinationType\":1,\"allowEdit\":true}");
		File shot = output(camera);
		jpeg(shot);
		// With allowEdit, the camera result starts a crop request instead of calling back.
		assertEquals(null, answer(camera, Activity.RESULT_OK, new Intent()));
		ShadowActivity.IntentForResult crop = shadowOf(page.activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		jpeg(output(crop));
		JSONObject callback = answer(crop, Activity.RESULT_OK, new Intent());
		assertEquals(0, callback.getInt("resultCode"));
		assertTrue(new File(callback.getString("result")).exists());
		// After the crop, the callback holds a path to an existing file, and the camera's
		// intermediate shot is deleted.
		assertFalse(shot.exists());
	}

	@Test
	public void pickerAndAlbumWithAndWithoutEdit() throws Exception {
		Uri image = galleryImage();
		ShadowActivity.IntentForResult picker = getPicture("{\"destinationType\":0,\"sourceType\":0}");
		// sourceType 0 launches ACTION_PICK. The chosen image's URI comes back as the result data.
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertPicture(answer(picker, Activity.RESULT_OK, new Intent().setData(image)));

		picker = getPicture("{\"destinationType\":0,\"sourceType\":0,\"allowEdit\":true}");
		assertEquals(null, answer(picker, Activity.RESULT_OK, new Intent().setData(image)));
		ShadowActivity.IntentForResult crop = shadowOf(page.activity).getNextStartedActivityForResult();
		jpeg(output(crop));
		assertPicture(answer(crop, Activity.RESULT_OK, new Intent()));

		// sourceType 2 launches ACTION_GET_CONTENT. With destinationType 1 the result is the path
		// behind the returned URI.
		ShadowActivity.IntentForResult album = getPicture("{\"destinationType\":1,\"sourceType\":2}");
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals(new File(page.activity.getCacheDir(), "gallery.jpg").getPath(),
				answer(album, Activity.RESULT_OK, new Intent().setData(image)).getString("result"));

		album = getPicture("{\"destinationType\":0,\"sourceType\":2,\"allowEdit\":true}");
		// For the album with allowEdit, the request itself carries an EXTRA_OUTPUT. Writing the
		// picture there and answering with an empty intent is enough for a callback.
		jpeg(output(album));
		assertPicture(answer(album, Activity.RESULT_OK, new Intent()));
	}

	@Test
	public void cancelledCameraGetsTheErrorCallback() throws Exception {
		ShadowActivity.IntentForResult camera = getPicture("{\"destinationType\":0}");
		JSONObject callback = answer(camera, Activity.RESULT_CANCELED, null);
		// A cancelled camera reports code 9 with "Camera cancelled.", and a cancelled crop reports
		// "Crop cancelled.".
		assertEquals(9, callback.getInt("resultCode"));
		assertEquals("Camera cancelled.", callback.getString("errorMessage"));

		camera = getPicture("{\"destinationType\":1,\"allowEdit\":true}");
		jpeg(output(camera));
		answer(camera, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = shadowOf(page.activity).getNextStartedActivityForResult();
		assertEquals("Crop cancelled.", answer(crop, Activity.RESULT_CANCELED, null).getString("errorMessage"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void inAppCameraShootsSavesAndHandsBackThePath() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Two back-facing cameras are registered. The assertions below expect camera 0 to be the
		// one opened.
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		org.robolectric.shadows.ShadowCamera.addCameraInfo(1, back);
		ShadowActivity.IntentForResult request = getPicture("{\"destinationType\":1,\"sourceType\":1}");

		// sourceType 1 starts the in-app camera screen. It is built here with the request's intent
		// because the test must drive it directly.
		ActivityController<HCameraActivity> controller = Robolectric.buildActivity(HCameraActivity.class, request.intent).setup();
		HCameraActivity screen = controller.get();
		HPreview preview = screen.findViewById(R.id.preview);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
			// The fake surface holder does not call back by itself, so creation and a change are
			// sent by hand. Format 256 is ImageFormat.JPEG, and the size is 480 by 640.
			callback.surfaceChanged(preview.getHolder(), 256, 480, 640);
		}
		assertTrue(shadowOf(preview.mCamera).isPreviewing());
		assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());

		screen.findViewById(R.id.imageButtonCamera).performClick();
		// The shutter button is disabled once pressed.
		assertFalse(screen.findViewById(R.id.imageButtonCamera).isEnabled());
		// A successful autofocus callback lets the capture proceed, and idling runs what it
		// posted.
		shadowOf(preview.mCamera).invokeAutoFocusCallback(true, preview.mCamera);
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.buttonOk).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		// The screen's result intent names the saved file under TEMP_CAPTURE_IMAGE_PATH. That
		// intent is then passed back as the answer to the original request.
		File saved = new File(result.getStringExtra(HCameraActivity.KEY_CROP_IMAGE_FILENAME));
		assertTrue(saved.getPath().startsWith(HCameraActivity.TEMP_CAPTURE_IMAGE_PATH));
		assertTrue(saved.length() > 0);

		JSONObject callback = answer(request, Activity.RESULT_OK, result);
		assertEquals(0, callback.getInt("resultCode"));
		assertTrue(new File(callback.getString("result")).length() > 0);
	}
}
