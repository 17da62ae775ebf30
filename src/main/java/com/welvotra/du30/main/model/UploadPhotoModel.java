/*
 * Handles the photo-upload screen's two server calls. getAlbums loads the album list with a GET
 * request and passes it to a listener. uploadPhoto sends a multipart upload and shows its own
 * result dialogs instead of calling back. Both methods close the current fragment through the
 * screen's support FragmentManager after certain dialogs are dismissed. getAlbums does this after
 * any failure, and uploadPhoto does it only after a success.
 */
package com.welvotra.du30.main.model;

import android.content.DialogInterface;
import android.util.Log;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.handler.AlbumsHandler;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.handler.UploadFileParamHandler;
import valritia.framework.handler.UploadStringParamHandler;
import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;
import valritia.framework.webservice.WebServiceUpload;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoModel {

	private static final String TAG = UploadPhotoModel.class.getSimpleName();

	private MainScreen mScreen;

	public UploadPhotoModel(MainScreen screen) {
		mScreen = screen;
	}

	/**
	 * Only this method in the model uses GET, and it sends no parameters. On success the listener
	 * gets the parsed albums, possibly an empty list. On failure the listener is not called.
	 */
	public void getAlbums(final OnAlbumsRetrieveListener listener) {

		String url = AppConstants.getAlbumsListUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen, Method.GET);
		request.setURL(url);
		request.setProgressDialog("Loading...");
		Log.i(TAG, "getAlbumList url: " + request.getURL());
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener() {

			@Override
			public void onNetworkException() {
				// If the album list cannot be loaded, the upload fragment cannot proceed, so
				// dismissing the dialog pops it with popBackStackImmediate.
				DialogUtil.showAlertDialog(mScreen,
						"Internet connection is required for this process",
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(
									DialogInterface dialogInterface) {
								// pop this fragment
								mScreen.getSupportFragmentManager()
										.popBackStackImmediate();
							}
						});
			}
		});
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener() {

			@Override
			public void onException(Exception e, String message) {
				e.printStackTrace();
				DialogUtil.showAlertDialog(mScreen, message,
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(
									DialogInterface dialogInterface) {
								// pop this fragment
								mScreen.getSupportFragmentManager()
										.popBackStackImmediate();
							}
						});
			}
		});
		request.setOnResponseListener(new WebServiceInterface.onResponseListener() {

			@Override
			public void onResponse(String response) {
				Log.i(TAG, "getAlbumList response: " + response);
				ArrayList<AlbumsHandler> list = new ArrayList<>();
				String eMessage = null;
				try {
					// The response must be a bare JSON array of objects, each with "album_id" and
					// "album_name".
					JSONArray jarray = new JSONArray(response);
					for (int ctr = 0; ctr < jarray.length(); ctr++) {
						JSONObject jobj = jarray.getJSONObject(ctr);
						int albumID = jobj.getInt("album_id");
						String albumName = jobj.getString("album_name");

						AlbumsHandler handler = new AlbumsHandler();
						handler.setId(albumID);
						handler.setAlbumName(albumName);

						list.add(handler);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					eMessage = "Server Error";
				}

				// A parse failure discards every album already parsed and closes the fragment,
				// just like the network failures above.
				if (eMessage != null) {
					DialogUtil.showAlertDialog(mScreen, eMessage,
							new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(
										DialogInterface dialogInterface) {
									// pop this fragment
									mScreen.getSupportFragmentManager()
											.popBackStackImmediate();
								}
							});
				} else {
					listener.onRetrieve(list);
				}
			}
		});
		request.execute();
	}

	/**
	 * albumID 0 means a new album: the same file is also sent as "cover_photo", and "new_album"=1
	 * and "name" are added. Otherwise albumName is ignored. The method reports its outcome only
	 * through dialogs.
	 */
	public void uploadPhoto(int albumID, String imagePath, String albumName) {

		String url = AppConstants.getUploadPhotoUrl();
		WebServiceUpload upload = new WebServiceUpload(mScreen);
		upload.setURL(url);
		upload.setProgressDialog("Uploading...");
		upload.addStringParam(new UploadStringParamHandler("album_id", ""
				+ albumID));
		// Every upload sends the image as "album_photo", whether the album is new or existing.
		upload.addFileParam(new UploadFileParamHandler("album_photo", imagePath));
		if (albumID == 0) {
			upload.addFileParam(new UploadFileParamHandler("cover_photo",
					imagePath));
			upload.addStringParam(new UploadStringParamHandler("new_album", "1"));
			upload.addStringParam(new UploadStringParamHandler("name", albumName));
		}

		upload.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener() {

			@Override
			public void onNetworkException() {
				// Upload failures show a plain dialog and leave the fragment open, so the user can
				// retry.
				DialogUtil
						.showAlertDialog(mScreen,
								"Internet connection is required for this process");
			}
		});

		upload.setOnExceptionListener(new WebServiceInterface.onExceptionListener() {

			@Override
			public void onException(Exception e, String message) {
				e.printStackTrace();
				DialogUtil.showAlertDialog(mScreen, message);
			}
		});

		upload.setOnResponseListener(new WebServiceInterface.onResponseListener() {

			@Override
			public void onResponse(String response) {
				Log.i(TAG, "upload response: " + response);
				String eMessage = null;
				try {
					JSONObject jobj = new JSONObject(response);
					// The response is read as {"result": boolean}, with a "message" string
					// expected when result is false.
					boolean status = jobj.getBoolean("result");
					if (!status) {
						eMessage = jobj.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					eMessage = "Server Error";
				}

				if (eMessage != null) {
					DialogUtil.showAlertDialog(mScreen, eMessage);
				} else {
					// Only a successful upload closes the fragment, and only after the user
					// dismisses this dialog.
					DialogUtil.showAlertDialog(mScreen, "Upload Successful!",
							new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(
										DialogInterface dialogInterface) {
									// pop this fragment
									mScreen.getSupportFragmentManager()
											.popBackStackImmediate();
								}
							});
				}
			}
		});

		upload.execute();

	}

	/**
	 * Receives only a successfully parsed list, because getAlbums handles every failure itself.
	 */
	public interface OnAlbumsRetrieveListener {
		void onRetrieve(ArrayList<AlbumsHandler> albums);
	}
}
