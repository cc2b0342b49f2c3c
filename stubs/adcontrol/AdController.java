// Stand-in for the vault preview's ad controller over the ads SDK (not served): holds no ad.
package adcontrol;

import android.app.Activity;

public class AdController {
    public AdController(Activity activity) {
    }

    public void release() {
    }
}
