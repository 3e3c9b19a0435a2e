package mdc.licensekeyupgrade;

import android.app.Activity;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

/**
 * Utility for show SnackBar
 */
class SnackBarUtils
{
    /**
     * show SnackBar
     * @param activity Activity host. Ex: MainActivity
     * @param mess Message show in SnackBar
     */
    public static void show(Activity activity, String mess)
    {
        // Shows the message for 2000 ms with animation, attached to the given activity.
        SnackbarManager.show(Snackbar.with(activity)
                .duration(2000L)
                .text(mess)
                .animation(true),activity);

    }
}
