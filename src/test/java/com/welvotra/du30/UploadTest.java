/*
 * Drives the photo upload flow. openLibrary opens the library from the toolbar menu and returns
 * the chooser request; pickPhoto writes a JPEG tagged sideways and delivers it as the chooser's
 * result; the tests then use albumMenu and upload on the upload screen. They check the reduced
 * file and image, the album choices, messages for missing input, and the server's albums and
 * photos tables. openLibrary must run first, since it sets the screen field.
 */
package com.welvotra.du30;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvotra.du30.main.MainScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The upload rules: a picked photo is turned upright, reduced, shown and uploaded to an album. */
public class UploadTest extends AppTestBase {

    private MainScreen screen;

    /** Opens the library from the upload menu; returns the request for the picked image. */
    private ShadowActivity.IntentForResult openLibrary() {
        storeUser(1, true);
        screen = startMainScreen();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        // Both library and camera entries exist in the toolbar menu.
        assertNotNull(toolbar.getMenu().findItem(R.id.library));
        assertNotNull(toolbar.getMenu().findItem(R.id.camera));

        shadowOf(screen).clickMenuItem(R.id.library);
        // The library item starts a chooser for result, request code 9999, wrapping a GET_CONTENT
        // intent for any image type.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(9999, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        return chooser;
    }

    /** Picks a 400x200 JPEG tagged EXIF orientation 6 from the library and waits for UploadPhoto. */
    private void pickPhoto() throws Exception {
        ShadowActivity.IntentForResult chooser = openLibrary();
        File photo = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 by 200 bitmap saved as JPEG at quality 90.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF orientation 6 marks an image that must turn 90 degrees clockwise to stand upright;
        // the reread checks the tag was written.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        assertEquals(6, new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));

        // Delivers the file as the chooser's result, as the library would.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Gives the looper time to process the result before waiting for the upload fragment.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        await(() -> fragmentShown(screen, "frag_upload_image") && !loading());
    }


    @Test
    public void aPickedImageWithNoLocalFileShowsAnError() throws Exception {
        ShadowActivity.IntentForResult chooser = openLibrary();
        // A content address with no local file behind it.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://cloud.example/photos/1")));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);

        assertEquals("Error processing image", ShadowToast.getTextOfLatestToast());
        // The error leaves the upload fragment closed.
        assertFalse(fragmentShown(screen, "frag_upload_image"));
    }

    private Menu albumMenu() {
        // The album field opens a popup menu, read back as the latest popup.
        screen.findViewById(R.id.et_album).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private String upload() {
        screen.findViewById(R.id.btn_upload).performClick();
        // Runs the click's work so a validation alert can show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return latestAlertMessage();
    }

    @Test
    public void aPickedPhotoIsTurnedUprightReducedShownAndUploadedToANewAlbumThatTheGalleryShows() throws Exception {
        pickPhoto();

        Bitmap reduced = BitmapFactory.decodeFile(AppConstants.FILES_PATH + "reduced.jpg");
        // Turning 400x200 upright gives 200x400; the stored reduced copy is 100x200, half of each
        // side.
        assertEquals("100x200", reduced.getWidth() + "x" + reduced.getHeight());
        Drawable shown = ((ImageView) screen.findViewById(R.id.img_upload)).getDrawable();
        assertEquals("100x200", shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
        // The album name field stays hidden until New Album is chosen.
        assertEquals(View.GONE, screen.findViewById(R.id.et_album_name).getVisibility());

        Menu albums = albumMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) titles.add(albums.getItem(i).getTitle().toString());
        // Existing albums first, New Album last.
        assertEquals(asList("Town Hall", "Rally", "New Album"), titles);
        // Item id 0 is New Album, though it is listed last.
        albums.performIdentifierAction(0, 0);
        assertEquals("New Album", ((TextView) screen.findViewById(R.id.et_album)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_album_name).getVisibility());
        ((TextView) screen.findViewById(R.id.et_album_name)).setText("Caravan");

        screen.findViewById(R.id.btn_upload).performClick();
        await(() -> "Upload Successful!".equals(latestAlertMessage()));
        // Two albums and ten photos existed, so indexes 2 and 10 hold the new rows; the photo must
        // point at the new album.
        JSONObject album = table("albums").getJSONObject(2), photo = table("photos").getJSONObject(10);
        assertEquals("Caravan", album.getString("album_name"));
        assertEquals(album.getInt("album_id"), photo.getInt("album_id"));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Dismissing the success alert closes the upload screen.
        await(() -> !fragmentShown(screen, "frag_upload_image"));
        screen.findViewById(R.id.btn_gallery).performClick();
        // count is -1 while the list is absent, so this waits for the gallery to appear with three
        // albums.
        await(() -> count(R.id.rv_albums) == 3);
        View row = row((RecyclerView) screen.findViewById(R.id.rv_albums), 0);
        // The new album comes first in the gallery.
        assertEquals("Caravan", text(row, R.id.tv_album_title));
        row.findViewById(R.id.listener).performClick();
        // Opening the new album shows its one uploaded photo.
        await(() -> count(R.id.rv_photo_grid) == 1);
    }

    private int count(int list) {
        RecyclerView view = (RecyclerView) screen.findViewById(list);
        return view == null ? -1 : view.getAdapter().getItemCount();
    }

    @Test
    public void uploadingAsksForAnAlbumAndForANewAlbumsName() throws Exception {
        pickPhoto();

        // Uploading with no album asks for one; choosing New Album with an empty name asks for a
        // name.
        assertEquals("Please select an album", upload());
        albumMenu().performIdentifierAction(0, 0);
        assertEquals("Please enter an album name", upload());

        // Neither attempt adds anything on the server: still ten photos and two albums, and the
        // upload screen stays open.
        assertEquals(10, table("photos").length());
        assertEquals(2, table("albums").length());
        assertTrue(fragmentShown(screen, "frag_upload_image"));
    }
}
