package valritia.framework.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Toasts and dialogs used across the application.
 */
public class DialogUtil {

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Shows the message with an OK button.
     */
    public static void showAlertDialog(Context context, String message) {
        showAlertDialog(context, message, null);
    }

    /**
     * Shows the message with an OK button. The listener runs when the dialog is dismissed.
     */
    public static void showAlertDialog(Context context, String message, DialogInterface.OnDismissListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /**
     * Shows the message with a positive and a negative button, both reported to the listener.
     */
    public static void showConfirmationDialog(Context context, String message, String positive, String negative,
                                              DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener)
                .show();
    }
}
