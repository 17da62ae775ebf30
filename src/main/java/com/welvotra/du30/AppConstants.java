/*
 * Central holder of the app's static values: web-service endpoint getters, preference keys, date
 * patterns, content-type tags, fragment tags, bundle keys and request codes. Most endpoint getters
 * join one fixed base with a relative script name through getURL, while three return fixed full
 * strings instead. A few fields are deliberately non-final and act as process-wide shared state:
 * FRAG_CURRENT and CHILD_CURRENT are written by BaseActivity's fragment helpers, and videoID and
 * rating are plain mutable statics.
 */
package com.welvotra.du30;

import android.os.Environment;

public class AppConstants {

    //-------- WEB SERVICES ----------------------//
    private static final String BASE_URL = "https://www.app-host.example/services/";

    /**
     * Relative script names only; getURL appends them directly to BASE_URL, so they must not begin
     * with a slash.
     */
    private static final String FACEBOOK_LOGIN_URL = "fb.php";
    private static final String ALBUMS_URL = "view_albums.php";
    private static final String PHOTOS_URL = "view_photos_new.php";
    private static final String MESSAGES_URL = "view_message_boards.php";
    private static final String VOTE_URL = "vote_new.php";
    private static final String MESSAGE_INFO_URL = "message_board_info.php";
    private static final String COMMENTS_URL = "more_comments.php";
    private static final String VIDEO_CATEGORIES_URL = "view_video_categories_new.php";
    private static final String VIDEOS_URL = "view_more_videos_new.php";
    private static final String SEND_COMMENT_URL = "add_comment.php";
    private static final String RATE_VIDEO_URL = "rate_video.php";
    private static final String UPDATE_LAT_LONG_URL = "update_long_lat.php";
    private static final String UPDATE_VIEW_COUNT_URL = "update_view_count.php";
    private static final String ALBUMS_LIST_URL = "album_list.php";
    private static final String UPLOAD_PHOTO_URL = "upload_photo.php";

    /**
     * Each getter builds a fresh string on every call rather than caching it.
     */
    public static String getAlbumsUrl() { return getURL(ALBUMS_URL);}
    public static String getPhotosUrl() { return getURL(PHOTOS_URL);}
    public static String getMessagesUrl() { return getURL(MESSAGES_URL);}
    public static String getFacebookLoginUrl() { return getURL(FACEBOOK_LOGIN_URL);}
    public static String getVoteUrl() { return getURL(VOTE_URL);}
    public static String getMessageInfoUrl() { return getURL(MESSAGE_INFO_URL);}
    public static String getCommentsUrl() { return getURL(COMMENTS_URL);}
    public static String getSendCommentUrl() { return getURL(SEND_COMMENT_URL);}
    public static String getVideoCategoriesUrl() {return getURL(VIDEO_CATEGORIES_URL);}
    public static String getVideosUrl() {return getURL(VIDEOS_URL);}
    public static String getRateVideoUrl() {return getURL(RATE_VIDEO_URL);}
    /**
     * Returns only a prefix ending in "video="; callers must append the video identifier
     * themselves.
     */
    public static String getShareVideoUrl() { return "http://www.app-host.example/player/video.php?video="; }
    public static String getUpdateLatLongUrl() {return getURL(UPDATE_LAT_LONG_URL);}
    public static String getUpdateViewCountUrl() {return getURL(UPDATE_VIEW_COUNT_URL);}
    /**
     * A template, not a ready URL: callers must replace the angle-bracket placeholders. It does
     * not go through getURL, so BASE_URL does not apply.
     */
    public static String getVideoCommentsUrl() { return "https://app-host.example/comment/video_comment.php?video_id=<video_id>&user_id=<user_id>"; }
    public static String getPhotoCommentsUrl() { return "https://app-host.example/comment/photo_comment.php?photo_id=<photo_id>&user_id=<user_id>"; }
    public static String getAlbumsListUrl() { return getURL(ALBUMS_LIST_URL); }
    public static String getUploadPhotoUrl() { return getURL(UPLOAD_PHOTO_URL); }

    /**
     * Plain concatenation with no separator added; for example, ALBUMS_URL yields BASE_URL
     * followed directly by "view_albums.php".
     */
    private static String getURL(String serviceUrl) {
        return BASE_URL + serviceUrl;
    }

    //-------- SHARED PREFERENCES ------------//
    public static final String SP_NAME = "sp_du30";
    /**
     * Keys stored inside the SP_NAME preferences file.
     */
    public static final String SP_ALBUMS_COUNT = "sp_albums_count";
    public static final String SP_PHOTOS_COUNT = "sp_photos_count";
    public static final String SP_MESSAGE_BOARD_COUNT = "sp_message_board_count";
    public static final String SP_VIDEO_CATEGORIES_COUNT = "sp_video_categories_count";
    public static final String SP_VOTE_DUTERTE = "sp_vote_duterte";
    public static final String SP_VOTE_ROXAS = "sp_vote_roxas";
    public static final String SP_VOTE_SANTIAGO = "sp_vote_santiago";
    public static final String SP_VOTE_BINAY = "sp_vote_binay";
    public static final String SP_VOTE_POE = "sp_vote_poe";

    //---------- OTHERS ---------------//
    public static final String DATE_DISPLAY_FORMAT = "MMM dd, yyyy";
    public static final String DATE_DB_FORMAT = "yyyy-MM-dd";
    public static final String DATE_TIME_DB_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Tags that tell message-board entries apart by kind of media.
     */
    public static final String MSG_TYPE_PHOTO = "photo";
    public static final String MSG_TYPE_VIDEO = "video";

    /**
     * VIDEO_TYPE_VIDEO has the same value as MSG_TYPE_VIDEO, so comparisons cannot tell which
     * constant produced a given "video" string.
     */
    public static final String VIDEO_TYPE_YOUTUBE = "youtube";
    public static final String VIDEO_TYPE_VIDEO = "video";

    //--------- FRAGMENT/ CHILD FRAGMENT ------------//
    public static String FRAG_CURRENT;
    public static String CHILD_CURRENT;

    /**
     * Passed to switchFragment, where each one serves as both the fragment tag and the back-stack
     * entry name.
     */
    public static final String FRAG_ABOUT = "frag_about";
    public static final String FRAG_POLLS = "frag_polls";
    public static final String FRAG_GALLERY = "frag_gallery";
    public static final String FRAG_VIDEOS = "frag_videos";

    public static final String FRAG_PHOTO_GRID = "frag_photo_grid";
    public static final String FRAG_PHOTO_VIEW = "frag_photo_view";

    public static final String FRAG_MESSAGE_BOARD = "frag_message_board";
    public static final String FRAG_MESSAGE_VIEW = "frag_message_view";
    public static final String FRAG_MESSAGE_VIDEO_VIEW = "frag_message_video_view";
    public static final String FRAG_UPLOAD_IMAGE = "frag_upload_image";

    /**
     * Tags used with switchChildFragment, so they end up in CHILD_CURRENT rather than
     * FRAG_CURRENT.
     */
    public static final String CHILD_VIDEO_DETAILS = "child_video_details";
    public static final String CHILD_CATEGORIES = "child_categories";

    //------- STORAGE -------------//
    public static final String FILES_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.welvotra.du30/files/";

    //---------- BUNDLE ----------------//
    public static final String BUNDLE_MESSAGE_ID = "bundle_message_id";
    public static final String BUNDLE_SELECTED_INDEX = "bundle_selected_index";
    public static final String BUNDLE_PHOTO_LIST = "bundle_photo_list";
    public static final String BUNDLE_VIDEO_ID = "bundle_video_id";
    public static final String BUNDLE_PHOTO_ID = "bundle_photo_id";
    public static final String BUNDLE_TITLE = "bundle_title";
    public static final String BUNDLE_ALBUM_ID = "bundle_album_id";
    public static final String BUNDLE_IMAGE_PATH = "bundle_image_path";
    public static final String BUNDLE_VIDEO_PATH = "bundle_video_path";
    public static final String BUNDLE_DESCRIPTION = "bundle_description";
    public static final String BUNDLE_DATE_PUBLISHED = "bundle_date_published";
    public static final String BUNDLE_HAS_RATED = "bundle_has_rated";
    public static final String BUNDLE_RATING = "bundle_rating";

    //------ RATING ----------------------//
    public static int videoID = 0;
    public static float rating = 0.0f;

    //------- INTENT ---------------------//
    public static final int INTENT_CAMERA = 8888;
    public static final int INTENT_LIBRARY = 9999;
}
