/*
 * Builds and shows AlertDialogs and maps their buttons onto a Listener. showDialog wires the
 * positive button straight to onConfirm. showInputDialog first shows the dialog, then replaces the
 * positive button's click handler so it can refuse blank text without closing. Both colour the two
 * buttons through colorButtons, which needs the dialog already shown, because getButton returns
 * the buttons only after that.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.km.recoverphotos.R;

/**
 * The vault's confirm and input dialogs. Both report through one Listener: onConfirm gets the typed
 * text (an empty string for a plain confirm), onCancel the negative button or a cancel.
 */
public class DialogHelper {

    public interface Listener {
        void onConfirm(String input);

        void onCancel();
    }

    /**
     * positiveColor and negativeColor are colour resource ids resolved by ContextCompat.getColor,
     * not ARGB values.
     */
    public static void showDialog(Context context, String title, String message, String positive,
                                  String negative, int positiveColor, int negativeColor,
                                  boolean cancelable, Listener listener) {
        // Back key or outside touch reaches onCancel through the cancel listener, and only when
        // cancelable is true. The negative button dismisses without cancelling, so onCancel runs
        // once either way.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, (d, which) -> listener.onConfirm(""))
                .setNegativeButton(negative, (d, which) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .show();
        colorButtons(context, dialog, positiveColor, negativeColor);
    }

    /** An empty (or blank) entry is refused: the field shows an error and the dialog stays open. */
    public static void showInputDialog(Context context, String title, String text, String positive,
                                       String negative, int positiveColor, int negativeColor,
                                       boolean cancelable, Listener listener) {
        // The field gets R.id.dialog_input so it can be found by id, and it is single-line and
        // prefilled with text.
        EditText input = new EditText(context);
        input.setId(R.id.dialog_input);
        input.setSingleLine(true);
        input.setText(text);
        // The null positive listener still makes the button appear. The real handler is set after
        // show, because a builder listener always dismisses the dialog on click.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setCancelable(cancelable)
                .setPositiveButton(positive, null)
                .setNegativeButton(negative, (d, which) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .show();
        colorButtons(context, dialog, positiveColor, negativeColor);
        // The text is trimmed first: "  " becomes "" and is refused with an error on the field,
        // leaving the dialog open, while "  Trips " reaches onConfirm as "Trips".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String value = input.getText().toString().trim();
            if (value.isEmpty()) {
                input.setError(context.getString(R.string.error_empty_name));
                return;
            }
            dialog.dismiss();
            listener.onConfirm(value);
        });
    }

    /**
     * Must run after show, since getButton returns null until the dialog is created.
     */
    private static void colorButtons(Context context, AlertDialog dialog, int positiveColor, int negativeColor) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, positiveColor));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, negativeColor));
    }
}
