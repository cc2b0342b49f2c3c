/*
 * A bottom sheet that inflates the add menu and turns each row tap into a string code for a single
 * listener. The sheet never closes itself on a tap; the caller closes it through dismissSheet once
 * it has handled the code.
 */
package menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.km.recoverphotos.R;

/**
 * The vault's add sheet: new folder, import files, camera. A tap reports "NEWFILE", "IMPORTFILE"
 * or "CAMERA" to the listener, which dismisses the sheet.
 */
public class BottomMenu extends BottomSheetDialogFragment {

    /**
     * The tag used when the sheet is shown through a FragmentManager.
     */
    public static final String TAG = "BottomMenu";

    public interface OnMenuSelected {
        void onMenuSelected(String item);
    }

    /**
     * Set through setOnMenuSelected and not saved with the fragment, so a sheet that the system
     * re-creates has no listener until one is set again.
     */
    private OnMenuSelected listener;

    public static BottomMenu newInstance() {
        return new BottomMenu();
    }

    public void setOnMenuSelected(OnMenuSelected listener) {
        this.listener = listener;
    }

    public void dismissSheet() {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_vault_add, container, false);
        // The codes are plain strings, so the listener must compare against exactly these values.
        view.findViewById(R.id.menu_new_folder).setOnClickListener(v -> select("NEWFILE"));
        view.findViewById(R.id.menu_import).setOnClickListener(v -> select("IMPORTFILE"));
        view.findViewById(R.id.menu_camera).setOnClickListener(v -> select("CAMERA"));
        return view;
    }

    private void select(String item) {
        // With no listener set, a tap does nothing.
        if (listener != null) listener.onMenuSelected(item);
    }
}
