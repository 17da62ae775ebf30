/*
 * Main activity after login. On creation it makes sure the database exists, builds an in-memory
 * bitmap cache sized from the heap limit, starts a location lookup on a background task, then
 * hands layout work to MainScreenController. The options menu offers photo upload from the camera
 * or gallery, or logout, depending on the stored user. A returned photo is decoded at reduced
 * size, turned upright by its EXIF orientation, saved as reduced.jpg and opened in an UploadPhoto
 * fragment. Full-screen requests are forwarded to the controller on the UI thread.
 */
package com.welvotra.du30.main;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.welvotra.du30.AppConstants;
import com.welvotra.du30.BaseActivity;
import com.welvotra.du30.BaseFragment;
import com.welvotra.du30.R;
import com.welvotra.du30.database.AppDatabase;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.main.controller.MainScreenController;
import com.welvotra.du30.main.controller.MainScreenController.BottomNavigation;
import com.welvotra.du30.main.fragment.UploadPhoto;
import com.welvotra.du30.main.model.MainScreenModel;

import valritia.framework.database.DatabaseHelper;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.utilities.FileUtil;

import java.io.File;
import java.io.IOException;

public class MainScreen extends BaseActivity {

	private static final String TAG = MainScreen.class.getSimpleName();

	/**
	 * Created at the end of onCreate, so switchNavigation and the full-screen methods must not run
	 * before onCreate completes.
	 */
	private MainScreenController mController;

	// Assigned by a background task, so it is volatile and may still be null at onDestroy.
	private volatile GoogleApiClient mGoogleApiClient;
	/**
	 * Holds only the most recent current-place request; each requestLatLong call replaces it.
	 */
	private PendingResult<PlaceLikelihoodBuffer> result;

	private LruCache<String, Bitmap> bitmapCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_screen);

		// The database is created only when no helper instance exists yet, so a recreated activity
		// reuses the existing one.
		if (DatabaseHelper.getInstance() == null) {

			DatabaseHelper.createDatabase(this, new AppDatabase());
		}

		// Use an eighth of the available memory (in KB) for the bitmap cache
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// With a 256 MB heap limit, maxMemory is 262144 KB and cacheSize is 32768 KB.
		int cacheSize = maxMemory / 8;

		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entry sizes are in KB to match cacheSize; a 1000x1000 ARGB_8888 bitmap is
				// 4,000,000 bytes, so it counts as 3906.
				return bitmap.getByteCount() / 1024;
			}

		};

		// Runs the Google API client setup and the place request off the UI thread.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				getCurrentLatLong();

				return null;
			}
		}.execute();

		initialize();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Users who can upload get the upload menu; all others get the logout menu.
		if (new UserTable().getUser().canUpload()) {
			getMenuInflater().inflate(R.menu.menu_upload, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_logout, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.camera: {
			// The camera app writes the full-size photo to this fixed path, and the INTENT_CAMERA result
			// handler reads the same path back. Change both together.
			String sourceFile = AppConstants.FILES_PATH + "sourceImage.jpg";

			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			File source = new File(sourceFile);
			Uri sourceUri = Uri.fromFile(source);

			// The folder is created before the camera starts so the camera app has a place to
			// write its output file.
			File folder = new File(AppConstants.FILES_PATH);

			if (!folder.exists()) {
				folder.mkdirs();
			}

			camera.putExtra(MediaStore.EXTRA_OUTPUT, sourceUri);

			startActivityForResult(camera, AppConstants.INTENT_CAMERA);

			break;
		}
		case R.id.library: {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// The picked content Uri comes back in the result intent, handled under INTENT_LIBRARY
			// in onActivityResult.
			startActivityForResult(Intent.createChooser(intent, "Select Image"), AppConstants.INTENT_LIBRARY);
			break;
		}
		case R.id.logout:

			logout();

			break;

		default:
			// Unhandled items return the superclass's answer; every handled case breaks out to
			// return true.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void initialize() {

		mController = new MainScreenController(this);
		mController.initialize();
	}

	public void switchNavigation(BottomNavigation tab) {
		mController.switchNavigation(tab, false);
	}

	@Override
	public void onBackPressed() {

		// When the FRAG_CURRENT fragment exists but is hidden, the press is consumed with no
		// effect; the default back action runs only when no such fragment exists.
		BaseFragment currentFrag = (BaseFragment) getSupportFragmentManager().findFragmentByTag(AppConstants.FRAG_CURRENT);
		if (currentFrag != null) {
			if (currentFrag.isVisible()) {
				currentFrag.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void logout() {

		// The stored user is removed before leaving, so the login screen starts with no saved
		// user.
		new UserTable().delete();

		switchScreen(LoginScreen.class, true);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

		// A key that is already cached keeps its existing bitmap, and the lookup also marks that
		// entry as recently used.
		if (getBitmapFromMemCache(key) == null) {
			bitmapCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {

		return bitmapCache.get(key);
	}

	public void enterFullScreen(final boolean isActionbar) {

		// Posting to the UI thread lets callers on background threads change the screen through
		// the controller.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mController.enterFullScreen(isActionbar);
			}
		});
	}

	public void exitFullScreen(final boolean isActionbar) {

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mController.exitFullScreen(isActionbar);
			}
		});
	}

	private void getCurrentLatLong() {
		// The callbacks only log, and toast on suspension or failure; onConnected does nothing
		// else.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API)
				.addConnectionCallbacks(new ConnectionCallbacks() {

					@Override
					public void onConnectionSuspended(int cause) {
						Log.i(TAG, "google api client connection suspended");
						DialogUtil.showToast(MainScreen.this, "connection suspended", Toast.LENGTH_SHORT);
					}

					@Override
					public void onConnected(Bundle connectionHint) {
						Log.i(TAG, "google api client connected");

					}
				}).addOnConnectionFailedListener(new OnConnectionFailedListener() {

					@Override
					public void onConnectionFailed(ConnectionResult result) {
						Log.i(TAG, "google api client connection failed");
						DialogUtil.showToast(MainScreen.this, "connection failed", Toast.LENGTH_SHORT);
					}
				}).build();

		mGoogleApiClient.connect();

		// This is called straight after connect() returns, without waiting for onConnected. The
		// null listener means coordinates only go to MainScreenModel.
		requestLatLong(null);
	}

	/**
	 * Without fine-location permission, it asks for it with request code 1001 on API 23 and later,
	 * and does nothing below that; in both cases the listener is not called. With permission, it
	 * asks for the current place using no filter.
	 */
	public void requestLatLong(final LatLongListener listener) {
		if (ActivityCompat.checkSelfPermission(MainScreen.this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[] { permission.ACCESS_FINE_LOCATION }, 1001);
			}
		} else {
			result = Places.PlaceDetectionApi.getCurrentPlace(mGoogleApiClient, null);
			result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
				@Override
				public void onResult(PlaceLikelihoodBuffer likelyPlaces) {
					Log.i(TAG, "on result called!");
					if (likelyPlaces != null) {
						Log.i(TAG, "not null");
						if (likelyPlaces.getCount() > 0) {
							Log.i(TAG, "greater than 0");
							// Only the first entry in the buffer is used.
							double latitude = likelyPlaces.get(0).getPlace().getLatLng().latitude;
							double longitude = likelyPlaces.get(0).getPlace().getLatLng().longitude;
							if (listener != null) {
								listener.onResult(latitude, longitude);
							}
							// Sent whenever a place is found, whether or not a listener was given.
							new MainScreenModel(MainScreen.this).sendLatLong(latitude, longitude);
						} else {
							Log.i(TAG, "count 0");
							if (listener != null) {
								// With no places, the listener gets 0, 0 and nothing is sent.
								listener.onResult(0, 0);
							}
						}
						// The buffer's data is released once read.
						likelyPlaces.release();
					} else {
						// A null buffer calls neither the listener nor the model.
						Log.i(TAG, "null");
					}
				}
			});
		}
	}

	public interface LatLongListener {
		public void onResult(double latitude, double longitude);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The background task may not have assigned the client yet, hence the null check.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// Cancelled or failed results skip both handlers but still reach the superclass.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case AppConstants.INTENT_CAMERA: {
				// The Handler is created on the main thread, so decoding, saving and the fragment
				// switch run there 500 ms later.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						String sourceFile = AppConstants.FILES_PATH + "sourceImage.jpg";

						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 4 quarters each side: a 4000x3000 photo decodes to
						// 1000x750.
						options.inSampleSize = 4;

						Bitmap bitmap = BitmapFactory.decodeFile(sourceFile, options);

						try {

							ExifInterface exifInterface = new ExifInterface(sourceFile);
							// When the tag is missing, the value defaults to ORIENTATION_NORMAL, so
							// the matrix stays identity and the image is unrotated.
							int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

							// Rotate the image upright according to its EXIF orientation
							Matrix matrix = new Matrix();

							// Mirrored orientations and other values are left as decoded.
							switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_180: {
								matrix.postRotate(180);
								break;
							}
							case ExifInterface.ORIENTATION_ROTATE_270: {
								matrix.postRotate(270);
								break;
							}
							case ExifInterface.ORIENTATION_ROTATE_90: {
								matrix.postRotate(90);
								break;
							}
							}

							// With filtering on, a 90 or 270 degree turn swaps the sides, so
							// 1000x750 becomes 750x1000.
							Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

							// Each upload overwrites the same reduced.jpg, and UploadPhoto
							// receives that path through BUNDLE_IMAGE_PATH.
							String fileName = "reduced.jpg";

							FileUtil.saveImage(AppConstants.FILES_PATH, fileName, rotatedBitmap);

							UploadPhoto upload = new UploadPhoto();

							Bundle bundle = new Bundle();
							bundle.putString(AppConstants.BUNDLE_IMAGE_PATH, AppConstants.FILES_PATH + fileName);
							upload.setArguments(bundle);

							// The upload screen replaces the contents of R.id.container under the
							// FRAG_UPLOAD_IMAGE tag.
							switchFragment(upload, R.id.container, AppConstants.FRAG_UPLOAD_IMAGE, true, false);

						} catch (IOException e) {
							e.printStackTrace();

							// On error only a toast is shown and no upload fragment opens.
							DialogUtil.showToast(MainScreen.this, "Error processing image", Toast.LENGTH_LONG);
						}

					}
				}, 500);

				break;

			}
			case AppConstants.INTENT_LIBRARY: {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						// Resolves the picked content Uri to a local file path through FileUtil.
						String sourceFile = FileUtil.getPath(MainScreen.this, data.getData());

						BitmapFactory.Options fullOptions = new BitmapFactory.Options();
						// A sample size of 2 halves each side: a 4000x3000 image decodes to
						// 2000x1500, less reduced than camera photos.
						fullOptions.inSampleSize = 2;

						Bitmap bitmap = BitmapFactory.decodeFile(sourceFile, fullOptions);

						try {

							// A picked image with no local file (such as one kept online) gives
							// no path, and one that cannot be decoded no bitmap.
							if (sourceFile == null || bitmap == null) {
								throw new IOException("cannot read " + data.getData());
							}

							ExifInterface exifInterface = new ExifInterface(sourceFile);
							int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

							// Rotate the image upright according to its EXIF orientation
							Matrix matrix = new Matrix();

							switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_180: {
								matrix.postRotate(180);
								break;
							}
							case ExifInterface.ORIENTATION_ROTATE_270: {
								matrix.postRotate(270);
								break;
							}
							case ExifInterface.ORIENTATION_ROTATE_90: {
								matrix.postRotate(90);
								break;
							}
							}

							// The rotation and the save work the same way as in the camera branch.
							Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

							String fileName = "reduced.jpg";

							FileUtil.saveImage(AppConstants.FILES_PATH, fileName, rotatedBitmap);

							UploadPhoto upload = new UploadPhoto();

							Bundle bundle = new Bundle();
							bundle.putString(AppConstants.BUNDLE_IMAGE_PATH, AppConstants.FILES_PATH + fileName);
							upload.setArguments(bundle);

							switchFragment(upload, R.id.container, AppConstants.FRAG_UPLOAD_IMAGE, true, false);

						} catch (IOException e) {
							e.printStackTrace();
							DialogUtil.showToast(MainScreen.this, "Error processing image", Toast.LENGTH_LONG);
						}

					}
				}, 500);

				break;
			}

			}

		}

		// Reached for every result, before any posted processing has run.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
