/*
 * Covers the warning on mobile data at start: Cancel closes the app, OK goes on to the main
 * screen, and the drawer's network switch stops the warning on later starts. It also checks that
 * each connectivity change sets the static network flags of NetworkReceiver.
 */
package i2l.app.fandom.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import common.lib.receiver.NetworkReceiver;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.navi.ActNaviStyleSlideMenu;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Network state, the mobile-data warning at start. */
public class NetworkTest extends JobTestBase {

    private boolean asking() {
        // Both conditions matter, because the latest dialog can still be a dismissed one.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void onMobileDataTheSplashAsksFirstUnlessSwitchedOff() throws Exception {
        // Set before the start because launch falls back to Wi-Fi only when no network has been
        // set yet.
        host.setNetwork(ConnectivityManager.TYPE_MOBILE);
        startToMain();
        assertTrue(asking());
        assertEquals("Mobile data", text("android:alertTitle"));
        host.tap("android:button2", 0); // Cancel: the app closes
        // top is null only when the host's activity stack is empty, so Cancel must have finished
        // every activity.
        assertNull(host.top());

        // The network is still mobile, so this second start asks again.
        host.launch();
        host.tap("android:button1", 0); // OK
        assertTrue(host.top() instanceof ActNaviStyleSlideMenu);
        host.tap("btnSetting", 0);
        host.waitFor(500);
        host.tap("checkBoxNetwork", 0); // the warning off
        host.back();
        host.back();

        host.launch();
        assertFalse(asking());
    }

    @Test
    public void connectivityChangesReachTheNetworkReceiver() throws Exception {
        host.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // setNetwork sends CONNECTIVITY_ACTION and settles, so the receiver's static flags are
        // already updated when these asserts run.
        assertTrue(NetworkReceiver.NETWORK_MOBILE);
        assertFalse(NetworkReceiver.NETWORK_WIFI);
        host.setNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkReceiver.NETWORK_WIFI);
        assertFalse(NetworkReceiver.NETWORK_MOBILE);
        // A negative type clears the active network, so both flags must drop.
        host.setNetwork(-1);
        assertFalse(NetworkReceiver.NETWORK_WIFI || NetworkReceiver.NETWORK_MOBILE);
    }
}
