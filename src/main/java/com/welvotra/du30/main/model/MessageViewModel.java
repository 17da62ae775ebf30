/*
 * Wraps the message-detail web calls for MainScreen. Each method builds a POST WebServiceRequest,
 * sets a network-failure listener, a general-failure listener and a response listener, and then
 * executes it. The response listeners parse the JSON into MessageContentHandler rows and hand them
 * to the listener the caller passed in. A row of type 0 holds the message header and rows of type
 * 1 hold comments. getMessageInfo reports failures with a blocking dialog that leaves the screen.
 * getComments and addComment report failures with a toast and pass a failure flag to their
 * listener.
 */
package com.welvotra.du30.main.model;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.handler.MessageContentHandler;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.utilities.DateUtil;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageViewModel {

	private static final String TAG = MessageViewModel.class.getSimpleName();

	/**
	 * This screen is the context for every request, dialog and toast here, and failure dialogs in
	 * getMessageInfo call its onBackPressed when they are dismissed.
	 */
	private MainScreen mScreen;

	public MessageViewModel(MainScreen screen) {
		mScreen = screen;
	}

	/**
	 * Loads one message plus its first comments into a single list: index 0 is always the header
	 * row and every later row is a comment. The listener is called only when the parse succeeds;
	 * on any failure the user sees a dialog and is sent back instead.
	 */
	public void getMessageInfo(int messageID,
			final OnMessageInfoRetrieveListener listener) {

		String url = AppConstants.getMessageInfoUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen, Method.POST);
		request.setURL(url);
		// Only this call shows a progress dialog; getComments and addComment run without one.
		request.setProgressDialog("Loading...");
		request.addParams("message_id", "" + messageID);
		Log.i(TAG, "getMessageInfo url: " + request.getURL());
		Log.i(TAG, "getMessageInfo params: " + request.getParam().toString());
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener() {

			@Override
			public void onNetworkException() {
				// With no connection the screen cannot show anything useful, so dismissing this
				// dialog navigates back.
				DialogUtil
						.showAlertDialog(
								mScreen,
								"Internet connection is required for this process.",
								new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(
											DialogInterface dialogInterface) {
										mScreen.onBackPressed();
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
							public void onDismiss(DialogInterface dialogInterface) {
								mScreen.onBackPressed();
							}
						});
			}
		});
		request.setOnResponseListener(new WebServiceInterface.onResponseListener() {

			@Override
			public void onResponse(String response) {
				Log.i(TAG, "getMessageInfo response: " + response);
				// A null value means success. Any non-null value, whether it comes from the server
				// or from a parse error, triggers the dialog after the try block.
				String eMessage = null;
				try {
					JSONObject jobj = new JSONObject(response);
					boolean status = jobj.getBoolean("status");
					// When status is false, the server's own "message" text is shown to the user.
					if (status) {
						ArrayList<MessageContentHandler> list = new ArrayList<MessageContentHandler>();

						String title = jobj.getString("title");
						String datePublished = jobj
								.getString("date_published");
						String description = jobj.getString("content");
						String imagePath = jobj.getString("image_path");
						MessageContentHandler header = new MessageContentHandler();
						header.setTitle(title);
						header.setDescription(description);
						// Only the date is reformatted, from the database format into the display
						// format; the other header fields are stored exactly as received.
						header.setDatePublished(DateUtil.getDate(AppConstants.DATE_DISPLAY_FORMAT, DateUtil.parseDate(AppConstants.DATE_TIME_DB_FORMAT, datePublished)));
						header.setImagePath(imagePath);
						// Type 0 separates the header row from the type 1 comment rows built
						// below.
						header.setType(0);
						list.add(header);

						// extract the comments
						JSONArray jarrayComments = jobj
								.getJSONArray("comments");
						// An empty "comments" array still yields a one-row list containing only
						// the header.
						for (int ctr = 0; ctr < jarrayComments.length(); ctr++) {
							JSONObject jobjComment = jarrayComments
									.getJSONObject(ctr);
							int userID = jobjComment.getInt("user_id");
							int commentID = jobjComment.getInt("comment_id");
							String firstName = jobjComment
									.getString("first_name");
							String lastName = jobjComment
									.getString("last_name");
							String comment = jobjComment.getString("comment");
							String commentTime = jobjComment.getString("time");
							// The comment avatar uses the key "imagePath", while the header above
							// uses "image_path".
							String profilePicPath = jobjComment
									.getString("imagePath");

							MessageContentHandler handler = new MessageContentHandler();
							handler.setType(1);
							handler.setUserID(userID);
							// First and last name are joined with one space, for example "Ana" and
							// "Cruz" give "Ana Cruz".
							handler.setUser(firstName + " " + lastName);
							handler.setCommentID(commentID);
							handler.setComment(comment);
							handler.setCommentTime(commentTime);
							handler.setProfilePicPath(profilePicPath);
							list.add(handler);
						}

						listener.onRetrieve(list);
					} else {
						eMessage = jobj.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// JSONException also covers a missing key or a wrong type, so one malformed
					// comment discards the whole response and the header with it.
					eMessage = "Server Error";
				}
				if (eMessage != null) {
					DialogUtil.showAlertDialog(mScreen, eMessage,
							new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(
										DialogInterface dialogInterface) {
									mScreen.onBackPressed();
								}
							});
				}
			}
		});
		request.execute();
	}

	/**
	 * Fetches one page of comments; requestCount is sent as page_num. The listener is called once
	 * per outcome: (true, list) on success, which may be an empty list, or (false, null) after a
	 * toast on failure. The screen stays open in every case.
	 */
	public void getComments(int requestCount, int messageID,
			final OnCommentsRetrieveListener listener) {

		String url = AppConstants.getCommentsUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen, Method.POST);
		request.setURL(url);
		request.addParams("message_id", "" + messageID);
		request.addParams("page_num", "" + requestCount);
		Log.i(TAG, "getComments url: " + request.getURL());
		Log.i(TAG, "getComments params: " + request.getParam().toString());
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener() {

			@Override
			public void onNetworkException() {
				// Unlike getMessageInfo, failures here only show a toast, so the comment list can
				// simply stop loading.
				DialogUtil.showToast(mScreen, "no internet connection",
						Toast.LENGTH_LONG);
				listener.onRetrieve(false, null);
			}
		});
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener() {

			@Override
			public void onException(Exception e, String message) {
				e.printStackTrace();
				DialogUtil.showToast(mScreen, message, Toast.LENGTH_LONG);
				listener.onRetrieve(false, null);
			}
		});
		request.setOnResponseListener(new WebServiceInterface.onResponseListener() {

			@Override
			public void onResponse(String response) {
				Log.i(TAG, "getComments response: " + response);
				ArrayList<MessageContentHandler> list = new ArrayList<MessageContentHandler>();
				String eMessage = null;
				try {
					JSONObject jobj = new JSONObject(response);
					boolean status = jobj.getBoolean("status");
					if (status) {
						JSONArray jarrayComments = jobj
								.getJSONArray("comments");
						for (int ctr = 0; ctr < jarrayComments.length(); ctr++) {
							JSONObject jobjComment = jarrayComments
									.getJSONObject(ctr);
							int userID = jobjComment.getInt("user_id");
							int commentID = jobjComment.getInt("comment_id");
							String firstName = jobjComment
									.getString("first_name");
							String lastName = jobjComment
									.getString("last_name");
							String comment = jobjComment.getString("comment");
							String commentTime = jobjComment.getString("time");
							String profilePicPath = jobjComment
									.getString("imagePath");

							MessageContentHandler handler = new MessageContentHandler();
							handler.setType(1);
							handler.setUserID(userID);
							handler.setUser(firstName + " " + lastName);
							handler.setCommentID(commentID);
							handler.setComment(comment);
							handler.setCommentTime(commentTime);
							handler.setProfilePicPath(profilePicPath);
							list.add(handler);
						}
					} else {
						eMessage = jobj.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					eMessage = "Server Error";
				}

				// The row-building loop matches the one in getMessageInfo, so any change to the
				// comment JSON keys must be made in both places.
				if (eMessage != null) {
					DialogUtil.showToast(mScreen, eMessage, Toast.LENGTH_LONG);
					listener.onRetrieve(false, null);
				} else {
					listener.onRetrieve(true, list);
				}
			}
		});

		request.execute();
	}

	/**
	 * Posts a comment as the locally stored user and reports the comment_id the server assigns. On
	 * failure the listener receives (false, 0), so the success flag must be checked before the id
	 * is used.
	 */
	public void addComment(int messageID, String comment,
			final OnCommentSuccessListener listener) {

		String url = AppConstants.getSendCommentUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen, Method.POST);
		request.setURL(url);

		UserTable userTable = new UserTable();
		// The sender is not a parameter; it is read from the UserTable row when the request is
		// built.
		request.addParams("user_id", "" + userTable.getUser().getUserID());

		request.addParams("message_id", "" + messageID);
		request.addParams("comment", comment);
		Log.i(TAG, "sendComment url: " + request.getURL());
		Log.i(TAG, "sendComment params: " + request.getParam().toString());

		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener() {

			@Override
			public void onNetworkException() {
				DialogUtil.showToast(mScreen, "no internet connection",
						Toast.LENGTH_LONG);

				listener.onResponse(false, 0);
			}
		});
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener() {

			@Override
			public void onException(Exception e, String message) {
				e.printStackTrace();
				DialogUtil.showToast(mScreen, message, Toast.LENGTH_LONG);

				listener.onResponse(false, 0);
			}
		});
		request.setOnResponseListener(new WebServiceInterface.onResponseListener() {

			@Override
			public void onResponse(String response) {
				Log.i(TAG, "sendComment response: " + response);
				int commentID = 0;
				String eMessage = null;
				try {
					JSONObject jobj = new JSONObject(response);
					boolean status = jobj.getBoolean("status");
					if (status) {
						// A true status without a "comment_id" key throws JSONException and ends
						// up as "Server Error".
						commentID = jobj.getInt("comment_id");
					} else {
						eMessage = jobj.getString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					eMessage = "Server Error";
				}

				if (eMessage != null) {
					DialogUtil.showToast(mScreen, eMessage, Toast.LENGTH_LONG);
					listener.onResponse(false, 0);
				} else {
					listener.onResponse(true, commentID);
				}
			}
		});

		request.execute();
	}

	/**
	 * Receives only successful results, because getMessageInfo handles every failure itself.
	 */
	public interface OnMessageInfoRetrieveListener {
		void onRetrieve(ArrayList<MessageContentHandler> contents);
	}

	public interface OnCommentsRetrieveListener {
		void onRetrieve(boolean success,
				ArrayList<MessageContentHandler> comments);
	}

	public interface OnCommentSuccessListener {
		void onResponse(boolean success, int commentID);
	}
}
