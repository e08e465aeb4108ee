package za.meldatix.meraka.eosit.afis;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost and TabSpec shadows keep tabs in a list and show no
 * tab indicators or content; these shadow nothing, so TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
