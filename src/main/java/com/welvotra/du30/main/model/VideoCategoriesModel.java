/*
 * Fetches video categories and per-category pages of videos from the server by POST, stores them
 * in the local category and video tables, and hands the parsed handler lists back through the two
 * listener interfaces. Both requests send the stored user's ID from UserTable together with a
 * count, and set network, exception and response callbacks before execute() starts the request.
 * Every failure, whether it is a network error, a request exception or a JSON parse error, shows a
 * toast and reports onRetrieve(false, null). A fully parsed response reports onRetrieve(true,
 * list). The MainScreen given to the constructor is the context for every request and toast.
 */
package com.welvotra.du30.main.model;

import android.util.Log;
import android.widget.Toast;

import com.welvotra.du30.AppConstants;
import com.welvotra.du30.database.tables.UserTable;
import com.welvotra.du30.database.tables.VideoCategoriesTable;
import com.welvotra.du30.database.tables.VideoItemTable;
import com.welvotra.du30.handler.VideoCategoryHandler;
import com.welvotra.du30.handler.VideoItemHandler;
import com.welvotra.du30.main.MainScreen;

import valritia.framework.interfaces.WebServiceInterface;
import valritia.framework.utilities.DialogUtil;
import valritia.framework.webservice.Method;
import valritia.framework.webservice.WebServiceRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCategoriesModel
{
	/**
	 * Screen used as the context for every WebServiceRequest and toast; it is set once in the
	 * constructor.
	 */
	private MainScreen mScreen;
	private static final String TAG = VideoCategoriesModel.class.getSimpleName();
	
	public VideoCategoriesModel(MainScreen screen)
	{
		mScreen = screen;
	}
	
	/**
	 * Posts user_id and count. A requestCount of 1 is treated as a fresh load: cached categories
	 * are cleared before inserting. Any other value appends categories to what is already stored.
	 * On every page, the videos of each returned category are cleared before its new ones go in.
	 */
	public void getCategories(final int requestCount, final OnCategoriesRetrieveListener listener)
	{
		String url = AppConstants.getVideoCategoriesUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen, Method.POST);
		request.setURL(url);
		
		// Reads the stored user's ID from UserTable on each call and sends it as text.
		request.addParams("user_id", "" + (new UserTable()).getUser().getUserID());
		// requestCount is sent unchanged as count. The same value later decides in onResponse
		// whether the category table is wiped.
		request.addParams("count", "" + requestCount);
		
		Log.i(TAG, "getCategories url: " + request.getURL());
		Log.i(TAG, "getCategories params: " + request.getParam().toString());
		
		// No connection: the caller gets a toast and onRetrieve(false, null), and no table is
		// touched.
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener()
		{
			@Override
			public void onNetworkException()
			{
				DialogUtil.showToast(mScreen, "no internet connection", Toast.LENGTH_LONG);
				listener.onRetrieve(false, null);
			}
		});
		
		// Request-level failure: the message the framework supplies becomes the toast text before
		// the same false callback.
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener()
		{
			@Override
			public void onException(Exception e, String message)
			{
				e.printStackTrace();
				
				DialogUtil.showToast(mScreen, message, Toast.LENGTH_LONG);
				listener.onRetrieve(false, null);
			}
		});
		
		request.setOnResponseListener(new WebServiceInterface.onResponseListener()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i(TAG, "getCategories response: " + response);
				
				// eMessage stays null unless parsing throws, and it alone picks between the
				// success and failure callbacks below.
				String eMessage = null;
				ArrayList<VideoCategoryHandler> list = new ArrayList<VideoCategoryHandler>();
				
				try
				{
					// The body must be a top-level JSON array of category objects, or the parse
					// fails as Server Error. An empty array still succeeds with an empty list.
					JSONArray jarray = new JSONArray(response);
					
					VideoCategoriesTable videoCategoriesTable = new VideoCategoriesTable();
					VideoItemTable videoItemTable = new VideoItemTable();
					
					if (requestCount == 1)
					{
						videoCategoriesTable.delete();
					}
					
					for (int ctr = 0; ctr < jarray.length(); ctr ++)
					{
						JSONObject jobjCategory = jarray.getJSONObject(ctr);
						
						VideoCategoryHandler handler = new VideoCategoryHandler();
						
						// Each category needs category_id, category_name and a videos array. A
						// missing key throws JSONException, which skips the remaining categories
						// and ends in the Server Error path.
						int categoryID = jobjCategory.getInt("category_id");
						String categoryName = jobjCategory.getString("category_name");
						
						handler.setCategoryID(categoryID);
						handler.setCategory(categoryName);
						
						// Only categories present in this response get their videos cleared, on
						// every page, before their new videos are inserted. Videos of categories
						// missing from the response stay in the video table.
						videoItemTable.deleteVideos(categoryID);
						
						// The category row goes in after its old videos are cleared and before its
						// new videos are inserted.
						videoCategoriesTable.insertToTable(categoryID, categoryName);
						
						JSONArray jarrayVideos = jobjCategory.getJSONArray("videos");
						ArrayList<VideoItemHandler> videos = new ArrayList<VideoItemHandler>();
						
						// Each nested video object must carry all nine keys read below. One bad
						// video aborts the whole parse.
						for (int ctr2 = 0; ctr2 < jarrayVideos.length(); ctr2 ++)
						{
							JSONObject jobjVideo = jarrayVideos.getJSONObject(ctr2);
							
							VideoItemHandler video = new VideoItemHandler();
							
							int videoID = jobjVideo.getInt("video_id");
							String videoTitle = jobjVideo.getString("video_title");
							String datePublished = jobjVideo.getString("date_published");
							String description = jobjVideo.getString("description");
							String thumbnailPath = jobjVideo.getString("thumbnail_path");
							String videoPath = jobjVideo.getString("video_path");
							boolean hasRated = jobjVideo.getBoolean("has_rated");
							// rating arrives as a JSON string and is parsed with Float.valueOf,
							// e.g. "4.5" becomes 4.5f.
							float rating = Float.valueOf(jobjVideo.getString("rating"));
							String type = jobjVideo.getString("type");
							
							video.setId(videoID);
							video.setTitle(videoTitle);
							video.setDatePublished(datePublished);
							video.setDescription(description);
							video.setThumbnailPath(thumbnailPath);
							video.setVideoPath(videoPath);
							video.setHasRated(hasRated);
							video.setRating(rating);
							video.setType(type);
							
							videos.add(video);
							
							// The row is stored under the enclosing categoryID, which links it to
							// the category inserted just above.
							videoItemTable.insertToTable(videoID, categoryID, videoTitle, description, datePublished,
									thumbnailPath, videoPath, rating, hasRated, type);
						}
						
						// The handler returned to the caller carries the same videos that were
						// just written to the table.
						handler.setVideos(videos);

						list.add(handler);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					eMessage = "Server Error";
				}
				
				
				// The failure callback always passes a null list, so callers must check isSuccess
				// before using it.
				if (eMessage != null)
				{
					DialogUtil.showToast(mScreen, eMessage, Toast.LENGTH_LONG);
					listener.onRetrieve(false, null);
				}
				else
				{
					listener.onRetrieve(true, list);
				}
			}
		});
		
		// getCategories returns nothing itself. Results reach the caller only through the
		// listener, from one of the three callbacks above.
		request.execute();
	}
	
	/**
	 * Fetches one page of videos for categoryID by posting user_id, category_id and count. Unlike
	 * getCategories, it inserts the parsed videos into the video table without deleting anything
	 * first, and it also returns them through the listener.
	 */
	public void getVideos(final int categoryID, final int requestCount, 
			final OnVideosRetrieveListener listener)
	{
		String url = AppConstants.getVideosUrl();
		WebServiceRequest request = new WebServiceRequest(mScreen, Method.POST);
		request.setURL(url);
		
		request.addParams("user_id", "" + (new UserTable().getUser().getUserID()));
		request.addParams("category_id", "" + categoryID);
		request.addParams("count", "" + requestCount);
		
		Log.i(TAG, "getVideos url: " + request.getURL());
		Log.i(TAG, "getVideos params: " + request.getParam().toString());
		
		request.setOnNetworkExceptionListener(new WebServiceInterface.onNetworkExceptionListener()
		{
			@Override
			public void onNetworkException()
			{
				DialogUtil.showToast(mScreen, "no internet connection", Toast.LENGTH_LONG);
				listener.onRetrieve(false, null);
			}
		});
		
		request.setOnExceptionListener(new WebServiceInterface.onExceptionListener()
		{
			@Override
			public void onException(Exception e, String message)
			{
				e.printStackTrace();
				
				DialogUtil.showToast(mScreen, message, Toast.LENGTH_LONG);
				listener.onRetrieve(false, null);
			}
		});
		
		request.setOnResponseListener(new WebServiceInterface.onResponseListener()
		{
			@Override
			public void onResponse(String response)
			{
				Log.i(TAG, "getVideos response: " + response);
				
				String eMessage = null;
				ArrayList<VideoItemHandler> list = new ArrayList<VideoItemHandler>();
				
				try
				{
					// The body must be a flat JSON array of video objects that use the same keys
					// as the nested videos in getCategories.
					JSONArray jarray = new JSONArray(response);
					
					VideoItemTable videoItemTable = new VideoItemTable();
					
					for (int ctr = 0; ctr < jarray.length(); ctr ++)
					{
						JSONObject jobj = jarray.getJSONObject(ctr);
						
						int videoID = jobj.getInt("video_id");
						String title = jobj.getString("video_title");
						String datePublished = jobj.getString("date_published");
						String description = jobj.getString("description");
						String thumbnailPath = jobj.getString("thumbnail_path");
						String videoPath = jobj.getString("video_path");
						boolean hasRated = jobj.getBoolean("has_rated");
						float rating = Float.valueOf(jobj.getString("rating"));
						String type = jobj.getString("type");
						
						VideoItemHandler handler = new VideoItemHandler();
						
						handler.setId(videoID);
						handler.setTitle(title);
						handler.setDatePublished(datePublished);
						handler.setDescription(description);
						handler.setThumbnailPath(thumbnailPath);
						handler.setVideoPath(videoPath);
						handler.setHasRated(hasRated);
						handler.setRating(rating);
						handler.setType(type);
						
						list.add(handler);
						
						// Rows are stored under the categoryID the caller passed, not one read
						// from the response.
						videoItemTable.insertToTable(videoID, categoryID, title, description, datePublished,
								thumbnailPath, videoPath, rating, hasRated, type);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					eMessage = "Server Error";
				}
				
				if (eMessage != null)
				{
					DialogUtil.showToast(mScreen, eMessage, Toast.LENGTH_LONG);
					listener.onRetrieve(false, null);
				}
				else
				{
					listener.onRetrieve(true, list);
				}
			}
		});
		
		request.execute();
	}
	
	/**
	 * A false isSuccess always comes with a null list. A true one comes with a list that may be
	 * empty.
	 */
	public interface OnCategoriesRetrieveListener
	{
		void onRetrieve(boolean isSuccess, ArrayList<VideoCategoryHandler> videoCategories);
	}
	
	/**
	 * Same contract as the categories listener: null on failure, and a possibly empty list on
	 * success.
	 */
	public interface OnVideosRetrieveListener
	{
		void onRetrieve(boolean isSuccess, ArrayList<VideoItemHandler> videos);
	}
}
