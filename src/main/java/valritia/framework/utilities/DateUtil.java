package valritia.framework.utilities;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats and parses dates with SimpleDateFormat patterns.
 */
public class DateUtil {

    private static final String TAG = DateUtil.class.getSimpleName();

    public static String getDate(String format, long millis) {
        return getDate(format, new Date(millis));
    }

    public static String getDate(String format, Date date) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * @return The parsed date, or null when the text does not match the format
     */
    public static Date parseDate(String format, String text) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException e) {
            Log.e(TAG, "cannot parse " + text + " as " + format, e);
            return null;
        }
    }
}
