/*
 * Binds activity_vault_setting: a close TextView and a change-PIN button under a LinearLayout
 * root. inflate inflates the layout detached and hands it to bind, which looks both views up by
 * id, and getRoot returns the tree for the caller to show.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.recoverphotos.R;

/** View binding of activity_vault_setting.xml, in the form the build tools generate. */
public final class ActivityVaultSettingBinding {
    private final LinearLayout rootView;
    public final TextView closeButton;
    public final Button changePinButton;

    private ActivityVaultSettingBinding(LinearLayout rootView, TextView closeButton, Button changePinButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.changePinButton = changePinButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityVaultSettingBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_vault_setting, null, false));
    }

    /**
     * closeButton is typed TextView, so the view with that id may be any TextView subclass, a
     * Button included.
     */
    public static ActivityVaultSettingBinding bind(View rootView) {
        return new ActivityVaultSettingBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.closeButton),
                rootView.findViewById(R.id.changePinButton));
    }
}
