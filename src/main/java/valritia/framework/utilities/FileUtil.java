package valritia.framework.utilities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves images and finds the files behind picked content.
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Writes the bitmap as a JPEG into the folder, creating the folder when needed.
     */
    public static void saveImage(String folder, String fileName, Bitmap bitmap) {
        File dir = new File(folder);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + fileName, e);
        }
    }

    /**
     * @return The file path of a file uri, or the MediaStore data column of a content uri
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
