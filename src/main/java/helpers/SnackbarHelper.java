/*
 * Wraps Material Snackbar creation: it shows a long snackbar from string resources and, when a
 * label is given, adds a button that runs the supplied Runnable.
 */
package helpers;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a snackbar with an optional action; an action label of -1 means no action.
 */
public class SnackbarHelper {

    public static void show(View view, int messageRes, int actionRes, Runnable action) {
        Snackbar snackbar = Snackbar.make(view, messageRes, Snackbar.LENGTH_LONG);
        if (actionRes != -1) {
            // The click listener ignores the clicked view and only runs action.
            snackbar.setAction(actionRes, v -> action.run());
        }
        snackbar.show();
    }
}
