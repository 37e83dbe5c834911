/*
 * Exercises MainActivity through the entry points the game calls: deep links, sharing, runtime
 * permissions, the photo picker and image scaling, activity results, push tokens and immersive
 * mode. Two static helpers here are also used by the other test classes. launch builds the
 * activity from the app's launch intent, and sentToUnity reads back the messages that
 * UnityPlayer.UnitySendMessage logs under the tag "Unity". Most tests launch the activity, call
 * one method or feed one result, then compare what the activity returned or sent.
 */
package com.alnolia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Builds the activity from the package's launch intent, adding the link as data plus a String
	 * extra "source" and an int extra "count". setup() then takes the activity to a resumed,
	 * visible state; a null link leaves the intent without data.
	 */
	static ActivityController<MainActivity> launch(Uri link)
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.setData(link);
		// The two extras have different types, so the deep-link test can show that only String
		// extras are appended to the link.
		intent.putExtra("source", "mail");
		intent.putExtra("count", 3);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** What the plugin sent to Unity, as the stand-in logs it: "Object.Method(arg)". */
	static List<String> sentToUnity()
	{
		List<String> sent = new ArrayList<>();
		// Robolectric resets ShadowLog between tests, so the list holds only the running test's
		// messages, in the order they were sent.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			sent.add(item.msg);
		}
		return sent;
	}

	@Test
	public void launchCreatesPlayerAndKeepsScreenOn()
	{
		MainActivity activity = launch(null).get();

		// Creating the player sets UnityPlayer.currentActivity, and MainActivity.currentActivity()
		// must return that same object.
		assertSame(activity, MainActivity.currentActivity());
		assertSame(activity, UnityPlayer.currentActivity);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertNull(activity.getDeeplinkUrl());
	}

	@Test
	public void deepLinkGetsStringExtrasAndIsReadOnce()
	{
		ActivityController<MainActivity> controller = launch(Uri.parse("game://open?level=2"));
		MainActivity activity = controller.get();

		assertEquals("game://open?level=2&source=mail", activity.getDeeplinkUrl());
		assertNull(activity.getDeeplinkUrl());

		// A link delivered by onNewIntent is dropped by removeDeeplinkUrl before it is read. A
		// second link with no extras then reads back exactly as sent.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop")));
		activity.removeDeeplinkUrl();
		assertNull(activity.getDeeplinkUrl());

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop")));
		assertEquals("game://shop", activity.getDeeplinkUrl());
	}

	@Test
	public void shareOnWatsAppAnswersWhetherAnAppTookIt() throws Exception
	{
		MainActivity activity = launch(null).get();
		// checkActivities(true) makes startActivity fail when no activity resolves the intent,
		// which shareOnWatsApp reports as "error".
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals("error", activity.shareOnWatsApp("hi", "http://x"));

		// Registering an activity in package com.whatsapp that accepts ACTION_SEND of text/plain
		// lets the share start and gives "success". The message and link are joined by a newline
		// into EXTRA_TEXT.
		ComponentName share = new ComponentName("com.whatsapp", "com.whatsapp.Share");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		PackageManager packageManager = activity.getPackageManager();
		shadowOf(packageManager).addActivityIfNotPresent(share);
		shadowOf(packageManager).addIntentFilterForActivity(share, filter);
		assertEquals("success", activity.shareOnWatsApp("hi", "http://x"));
		assertEquals("hi\nhttp://x", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareViaOpensAChooser()
	{
		MainActivity activity = launch(null).get();
		// The chooser wraps the send intent in EXTRA_INTENT, and its text is again the message, a
		// newline, then the link.
		activity.sharevia("hi", "http://x", "title");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("hi\nhttp://x", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void permissionResultGoesToTheNamedObject()
	{
		MainActivity activity = launch(null).get();
		String camera = Manifest.permission.CAMERA;
		// The permissions arrive as one ";"-separated string and are requested in that order under
		// permissionRequestCode.
		activity.requestPermissions("Obj", camera + ";" + Manifest.permission.GET_ACCOUNTS);

		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(MainActivity.permissionRequestCode, request.requestCode);
		assertEquals(Arrays.asList(camera, Manifest.permission.GET_ACCOUNTS), Arrays.asList(request.requestedPermissions));

		int denied = PackageManager.PERMISSION_DENIED;
		int granted = PackageManager.PERMISSION_GRANTED;
		// Read in order against the expected list, [granted, denied] gives OnAllow. [denied,
		// granted] gives OnDenyAndNeverAskAgain while camera has no rationale, and OnDeny once it
		// has one. The outcome thus follows the first permission's result.
		activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {granted, denied});
		activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {denied, granted});
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
		activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {denied, granted});
		// After the target is renamed, the code-7 result and the two further code-100 results
		// together yield only Other.OnAllow and Other.OnDeny. Later answers therefore go to the
		// name set here.
		activity.SetPermissionObjectName("Other");
		activity.onRequestPermissionsResult(7, request.requestedPermissions, new int[] {granted, granted});
		activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {granted, granted});
		activity.onRequestPermissionsResult(100, new String[0], new int[0]);

		assertEquals(Arrays.asList("Obj.OnAllow()", "Obj.OnDenyAndNeverAskAgain()", "Obj.OnDeny()", "Other.OnAllow()", "Other.OnDeny()"), sentToUnity());
	}

	@Test
	public void permissionQueriesFollowTheGrantedSet()
	{
		MainActivity activity = launch(null).get();
		String camera = Manifest.permission.CAMERA;
		String accounts = Manifest.permission.GET_ACCOUNTS;
		// Only camera is granted, so hasPermissions for both stays false. Accounts, not granted
		// and with no rationale, counts as never-ask until the package manager reports a rationale
		// for it; granted camera does not count as never-ask.
		shadowOf(activity.getApplication()).grantPermissions(camera);

		assertTrue(activity.hasPermission(camera));
		assertFalse(activity.hasPermission(accounts));
		assertFalse(activity.hasPermissions(camera + ";" + accounts));
		assertFalse(activity.isPermissionNeverAsk(camera));
		assertTrue(activity.isPermissionNeverAsk(accounts));
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(accounts, true);
		assertFalse(activity.isPermissionNeverAsk(accounts));

		shadowOf(activity.getApplication()).grantPermissions(accounts);
		assertTrue(activity.hasPermissions(camera + ";" + accounts));
	}

	/**
	 * Encodes a blank RGB image of the given size as PNG bytes, used as the content of a picked
	 * photo.
	 */
	private static byte[] png(int width, int height) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Decodes a Base64 string from the activity back into an image, so tests can check its size.
	 */
	private static BufferedImage decode(String base64) throws IOException
	{
		return ImageIO.read(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
	}

	@Test
	public void pickedPhotoIsStoredScaledAndReadOnce() throws Exception
	{
		// External storage is reported as mounted; both it and the cache dir are checked
		// afterwards for the temporary photo file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = launch(null).get();
		// The gallery request code is passed through unchanged as the picker's request code.
		activity.OpenPhotoGallery(2);
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		assertEquals(2, picker.requestCode);

		Uri picked = Uri.parse("content://media/external/images/media/1");
		// Worked case: a 2000x1500 PNG is stored as 700x525, keeping the 4:3 ratio (2000 x 0.35 =
		// 700, 1500 x 0.35 = 525), and is reported as jpg.
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(2000, 1500)));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

		BufferedImage stored = decode(activity.GetSelectedImage());
		assertEquals(700, stored.getWidth());
		assertEquals(525, stored.getHeight());
		assertEquals("jpg", activity.GetSelectedImageExt());
		// The image and its extension are handed out once each, so both now read as null. No
		// temporary photo file is left on external storage or in the cache dir.
		assertNull(activity.GetSelectedImage());
		assertNull(activity.GetSelectedImageExt());
		assertFalse(new File(Environment.getExternalStorageDirectory(), MainActivity.TEMP_PHOTO_FILE_NAME).exists());
		assertFalse(new File(activity.getCacheDir(), MainActivity.TEMP_PHOTO_FILE_NAME).exists());
	}

	@Test
	public void photoResultsForEachGalleryCodeAndNoneWhenCancelled() throws Exception
	{
		MainActivity activity = launch(null).get();
		Uri picked = Uri.parse("content://media/external/images/media/2");
		// Request codes 3 and 4 are handled like the picker's code. Each stores the picked image
		// as jpg and keeps its 10-pixel width.
		for (int requestCode : new int[] {3, 4})
		{
			shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(10, 10)));
			activity.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals("jpg", activity.GetSelectedImageExt());
			assertEquals(10, decode(activity.GetSelectedImage()).getWidth());
		}
		// A cancelled result and an OK result under code 5 store nothing, so no image is pending
		// afterwards.
		activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
		activity.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(picked));
		assertNull(activity.GetSelectedImage());
	}

	@Test
	public void onlyImagesOverTheLimitOnBothSidesAreScaled() throws Exception
	{
		MainActivity activity = launch(null).get();
		// 2000x1250 comes back at full size, while the 2000x1500 image in the pick test was scaled
		// to 700x525.
		BufferedImage wide = decode(activity.resizeBase64Image(Base64.encodeToString(png(2000, 1250), 0)));
		assertEquals(2000, wide.getWidth());
		assertEquals(1250, wide.getHeight());
	}

	@Test
	public void realPathIsTheDataColumn()
	{
		MainActivity activity = launch(null).get();
		Uri uri = Uri.parse("content://photos.test/images/3");
		// The fake cursor checks that the DATA column is the one requested and returns a single
		// path for it. Its close does nothing, so the activity may close it freely.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor()
		{
			@Override public int getColumnIndexOrThrow(String column)
			{
				assertEquals(MediaStore.Images.Media.DATA, column);
				return 0;
			}
			@Override public boolean moveToFirst() { return true; }
			@Override public String getString(int column) { return "/sdcard/DCIM/3.jpg"; }
			@Override public void close() { }
		});

		assertEquals("/sdcard/DCIM/3.jpg", activity.getRealPathFromURI(activity, uri));
	}

	@Test
	public void locationSettingsResultAndPushTokenGoToUnity()
	{
		MainActivity activity = launch(null).get();
		// Results under request code 1 go to GameController.LocationSettingResult as OK or CANCEL,
		// with no data intent needed.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		activity.setPushToken("token-1");

		assertEquals(Arrays.asList("GameController.LocationSettingResult(OK)", "GameController.LocationSettingResult(CANCEL)",
				"GameController.SetPushToken(token-1)"), sentToUnity());
	}

	@Test
	public void focusMakesTheScreenImmersive()
	{
		MainActivity activity = launch(null).get();
		// idleFor runs main-looper work due within the next 100 ms, so flags applied by a delayed
		// post are in place before they are checked.
		activity.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// Only the four immersive flags are compared, so other visibility bits may also be set.
		assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);
		// The status bar height is positive on this simulated device.
		assertTrue(activity.GetStatusBarHeight() > 0);
	}
}
