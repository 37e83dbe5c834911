/*
 * Hosts the Unity player and carries data between Android and Unity. Launch and new intents become
 * a deep-link URL that Unity pulls once through getDeeplinkUrl. A notification-click intent also
 * cancels that notification and drops its stored entry. A picked gallery image flows from
 * OpenPhotoGallery through onActivityResult and SaveSelectedImage into fields that Unity drains
 * with GetSelectedImage and GetSelectedImageExt. Permission results go to the Unity object last
 * named by requestPermissions or SetPermissionObjectName, and each focus gain re-applies immersive
 * fullscreen.
 */
package com.alnolia.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * Static handle set in onCreate; processExtraData reaches system services through it, so it
	 * must be assigned before that call.
	 */
	public static MainActivity mActivity;

	/**
	 * Scratch file for the picked image, chosen by InitTempFile; SaveSelectedImage needs it set
	 * first.
	 */
	private File mFileTemp;

	/**
	 * Pending deep link; getDeeplinkUrl hands it out once and clears it.
	 */
	private String urllink = null;

	/**
	 * Name of the Unity object that receives permission results.
	 */
	private String permissionObject = "PermissionManager";

	private static final int REQUEST_CODE_GALLERY_PAN = 3;
	private static final int REQUEST_CODE_GALLERY = 2;
	private static final int REQUEST_CODE_GALLERY_BANKACT = 4;
	private static final int REQUEST_CHECK_SETTINGS = 1;

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public static final int permissionRequestCode = 100;

	private String TAG = "MainActivity";

	/**
	 * Last picked image as Base64 JPEG, held until GetSelectedImage takes it.
	 */
	private String imageBase64 = null;
	private String imageExt = null;

	public static final String PREFS_NAME = "PUSH_NOTIFICATIONS";

	public static final String NOTIFICATION_CLICKED_ACTION = "notificationclicked";
	public static final String NOTIFICATIONID = "notificationid";

	public static MainActivity currentActivity()
	{
		return mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "MainActivity OnCreate");
		// An inherited player left from earlier is quit and cleared before super.onCreate builds
		// the activity.
		if (mUnityPlayer != null)
		{
			Log.d(TAG, "mUnityPlayer != null");
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}

		super.onCreate(savedInstanceState);

		mActivity = this;

		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		// Runs after mActivity is assigned, because the notification branch of processExtraData
		// goes through mActivity.
		processExtraData(this.getIntent());

		InitTempFile();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		processExtraData(intent);
	}

	void InitTempFile()
	{
		String state = Environment.getExternalStorageState();

		// Mounted external storage selects the cache dir; otherwise the files dir. Both are
		// app-internal.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			mFileTemp = new File(getCacheDir(), TEMP_PHOTO_FILE_NAME);
		}
		else
		{
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}
	private void processExtraData(Intent intent)
	{
		Log.i("AlnoliaPlugin", "ProcessExtraData Started");
		Bundle bundle = intent.getExtras();

		Uri data = intent.getData();

		// Without URI data the link is left as it was; only the notification branch below can
		// still run.
		if(data != null)
		{
			if (bundle != null)
			{
				Uri.Builder builder = data.buildUpon();
				for (String key : bundle.keySet())
				{
					Object value = bundle.get(key);
					if (value instanceof String)
					{
						builder.appendQueryParameter(key, (String) value);
					}
				}

				data = builder.build();
			}

			urllink = data.toString();
			Log.i("AlnoliaPlugin", " onNewIntent received URL : " + urllink);
		}

		if(intent.getAction() != null && intent.getAction().equals(NOTIFICATION_CLICKED_ACTION))
		{
			// A missing id defaults to 0, so notification 0 is cancelled and its entry removed.
			int notificationId = intent.getIntExtra(NOTIFICATIONID, 0);

			NotificationManager nManager = (NotificationManager) mActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(notificationId);

			// Delete stored notification data from shared prefs.

			SharedPreferences prefs = mActivity.getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Stored entries are keyed by the notification id as a decimal string.
			editor.remove(Integer.toString(notificationId));
			editor.apply();
		}
	}

	public String getDeeplinkUrl()
	{
		Log.i("AlnoliaPlugin", "getURL " + urllink);
		String url = urllink;
		urllink = null;

		return url;
	}

	public void removeDeeplinkUrl()
	{
		urllink = null;
	}
	/**
	 * Aims the share at one fixed package and returns "error" when no activity there can take it,
	 * so the caller can fall back, for example to sharevia.
	 */
	public String shareOnWatsApp(String message, String url)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.setPackage("com.whatsapp");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
		try
		{
			mActivity.startActivity(sendIntent);
			return "success";
		}
		catch (ActivityNotFoundException e)
		{
			return "error";
		}
	}

	public void sharevia(String message, String url, String title)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
		// Wrapping in a chooser lets the user pick any app that handles plain-text sends.
		mActivity.startActivity(Intent.createChooser(sendIntent, "Share via"));
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;

		if (hasFocus)
		{
			// Flags are applied 100 ms after focus returns and are ORed onto the current
			// visibility, so bits already set are kept.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override public void run()
				{

					int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
						newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
						newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
						newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
					}

					getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

				}
			}, 100);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if(requestCode == permissionRequestCode)
		{

			// An interrupted request delivers empty arrays; it counts as a denial that may be asked
			// again.
			if(grantResults.length == 0)
			{
				SendRequestResultToUnity("OnDeny");
				return;
			}

			// Only the first permission's result decides the reply, even when several were
			// requested.
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				SendRequestResultToUnity("OnAllow");
				return;
			}

			// Permission is denied
			boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions[0]);
			if(shouldShowRequestPermissionRationale)
			{
				// Denied Permission
				SendRequestResultToUnity("OnDeny");
			}
			else
			{
				// Denied and never ask again.
				SendRequestResultToUnity("OnDenyAndNeverAskAgain");
			}
		}
	}

	private void SendRequestResultToUnity(String result)
	{
		// Sends with an empty argument; the result word is the name of the Unity method called.
		UnityPlayer.UnitySendMessage(permissionObject, result, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e("AlnoliaPlugin", "onActivityResult");
		switch (requestCode)
		{
			// Both outcomes are logged and reported to GameController.LocationSettingResult as
			// "OK" or "CANCEL"; other result codes are ignored.
			case REQUEST_CHECK_SETTINGS:
			{
				switch (resultCode)
				{
					case Activity.RESULT_OK:
					{
						Log.e("AlnoliaPlugin", "Result OK");
						String status = "GPS is Enabled in your device";
						updateGPSStatus(status);
						UnityPlayer.UnitySendMessage("GameController", "LocationSettingResult", "OK");
						break;
					}
					case Activity.RESULT_CANCELED:
					{
						Log.e("AlnoliaPlugin", "Result Cancel");
						String status = "GPS is Disabled in your device";
						updateGPSStatus(status);
						UnityPlayer.UnitySendMessage("GameController", "LocationSettingResult", "CANCEL");
						break;
					}
				}
				break;
			}
			// Request codes 2, 3 and 4 are handled the same way. Any other code passed to
			// OpenPhotoGallery comes back here unhandled.
			case REQUEST_CODE_GALLERY:
			{
				Log.e("AlnoliaPlugin", "REQUEST_CODE_GALLERY");

				if (resultCode == RESULT_OK)
				{
					SaveSelectedImage(data);
				}

				break;
			}
			case REQUEST_CODE_GALLERY_PAN:
			{
				Log.e("AlnoliaPlugin", "REQUEST_CODE_GALLERY_PAN");

				if (resultCode == RESULT_OK)
				{
					SaveSelectedImage(data);
				}

				break;
			}
			case REQUEST_CODE_GALLERY_BANKACT:
			{
				Log.e("AlnoliaPlugin", "REQUEST_CODE_GALLERY_BANK");

				if (resultCode == RESULT_OK)
				{
					SaveSelectedImage(data);
				}

				break;
			}
		}
	}

	/**
	 * Copies the picked image into mFileTemp, reads it back and deletes it, then re-encodes it as a
	 * scaled JPEG in Base64; the result waits in imageBase64/imageExt until Unity fetches it. Any
	 * failure is logged and leaves the previous values untouched.
	 */
	void SaveSelectedImage(Intent data)
	{
		try
		{
			Log.e("AlnoliaPlugin", "REQUEST_CODE_GALLERY Result OK");
			Uri selectedImage = data.getData();
			try (InputStream in = getContentResolver().openInputStream(selectedImage);
				FileOutputStream fos = new FileOutputStream(mFileTemp))
			{
				copyStream(in, fos);
			}

			File imgFile = new File(mFileTemp.getAbsolutePath());
			
			// The buffer is sized from the copied file's length, which is cast to int.
			byte[] imageAsBytes = new byte[(int) imgFile.length()];
			
			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imgFile)))
			{
				bis.read(imageAsBytes , 0, imageAsBytes.length);
			}
			catch (FileNotFoundException e)
			{
			} catch (IOException e) {
				e.printStackTrace();
			}
			imgFile.delete();

			String sbytes = Base64.encodeToString(imageAsBytes, Base64.DEFAULT);

			sbytes = resizeBase64Image(sbytes);


			// The extension comes from the temp file's name, so it is "jpg" whatever format was
			// picked.
			String ext = MimeTypeMap.getFileExtensionFromUrl(mFileTemp.getAbsolutePath());
			imageBase64 = sbytes;

			imageExt = ext;



		}
		catch (Exception e)
		{
			Log.e("AlnoliaPlugin", "Error while creating temp file", e);
		}
	}

	/**
	 * Returns the pending image and clears it. A second call returns null until another pick
	 * succeeds. The extension is cleared separately, by GetSelectedImageExt.
	 */
	public String GetSelectedImage()
	{
		Log.i("AlnoliaPlugin", "GetSelectedImage " + imageBase64);
		String image = imageBase64;
		imageBase64 = null;

		return image;
	}

	public String GetSelectedImageExt()
	{
		Log.i("AlnoliaPlugin", "GetSelectedImageExt " + imageExt);
		String ext = imageExt;
		imageExt = null;

		return ext;
	}

	/**
	 * Reads the MediaStore DATA column from the first row of the query. The cursor is closed in
	 * finally, even when the column lookup throws.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri)
	{
		Cursor cursor = null;
		try
		{
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Copies until end of stream. Neither stream is closed here; the caller owns both.
	 */
	static void copyStream(InputStream input, OutputStream output) throws IOException
	{
		// Read 1 KB at a time
		byte[] buffer = new byte[1024];
		int byteCount = 0;

		while ((byteCount = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, byteCount);
		}
	}

	/**
	 * Decodes the Base64 back to a bitmap and scales it by 0.35 only when both sides exceed 1250
	 * px. It then re-encodes it as JPEG at quality 70 with NO_WRAP Base64, so the output has no
	 * line breaks. Example: 2000x1500 becomes 700x525, while 2000x1000 stays the same size because
	 * its height is not over 1250.
	 */
	public String resizeBase64Image(String base64image)
	{
		byte[] encoded = base64image.getBytes();
		byte[] imageAsBytes = Base64.decode(encoded, Base64.DEFAULT);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true; // inPurgeable is used to free up memory while required

		Bitmap original_image = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);

		int image_w = original_image.getWidth();
		int image_h = original_image.getHeight();

		int new_w;
		int new_h;

		if ((image_w > 1250) && (image_h > 1250))
		{
			double factor = 0.35;
			new_w = (int) (original_image.getWidth() * factor);
			new_h = (int) (original_image.getHeight() * factor);
		}
		else
		{
			new_w = original_image.getWidth();
			new_h = original_image.getHeight();
		}

		Bitmap resize = Bitmap.createScaledBitmap(original_image, new_w, new_h, true);

		// specify the compress format and store it in the output stream.

		ByteArrayOutputStream bao = new ByteArrayOutputStream();

		resize.compress(Bitmap.CompressFormat.JPEG, 70, bao);
		byte[] ba = bao.toByteArray();
		System.gc();
		base64image = Base64.encodeToString(ba, Base64.NO_WRAP);

		return base64image;
	}

	private void updateGPSStatus(String status)
	{
		Log.i("AlnoliaPlugin", status);
	}

	public void SetPermissionObjectName(String name)
	{
		this.permissionObject = name;
	}

	public void requestPermissions(String objectName, String permissionList)
	{
		this.permissionObject = objectName;
		// The name is stored before the request, so the result callback reaches this object. The
		// list is semicolon-separated, e.g. "A;B" becomes two permissions.
		PermissionManager.requestPermissions(this, permissionList.split(";"), permissionRequestCode);
	}

	public boolean hasPermission(String permission)
	{
		return PermissionManager.hasPermission(this, permission);
	}

	public boolean hasPermissions(String permissionList)
	{
		return PermissionManager.hasPermissions(this, permissionList.split(";"));
	}

	public boolean isPermissionNeverAsk(String permission)
	{
		return PermissionManager.isPermissionNeverAsk(this, permission);
	}

	public void setPushToken(String token)
	{
		UnityPlayer.UnitySendMessage("GameController","SetPushToken",token);
	}

	public void OpenPhotoGallery(int type)
	{
		Log.e("AlnoliaPlugin", String.format("OpenPhotoGallery %d", type));

		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoPickerIntent.setType("image/*");

		// The type doubles as the request code that onActivityResult switches on.
		startActivityForResult(photoPickerIntent, type);
	}
		
	public int GetStatusBarHeight() 
	{
		int result = 0;
		// Looks up the platform dimen by name and returns 0 when it is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
