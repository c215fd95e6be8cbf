package i2l.app.fandom.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import i2l.app.fandom.JobTestBase;
import i2l.app.fandom.dao.LoginStatusInfo;
import i2l.app.fandom.menu.FragCafeHome;
import i2l.app.fandom.widget.OkCancelPopupDialog;
import i2l.app.fandom.widget.OkPopupDialog;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Join or leave the current cafe from the settings drawer. */
public class CafeMembershipTest extends JobTestBase {

    private FragmentActivity act() {
        return (FragmentActivity) host.top();
    }

    /** Taps the join/leave row and waits for the server's answer (its own thread). */
    private void tapJoinRow(String expectLabel) throws Exception {
        TextView row = (TextView) host.find("txtCafeJoin", 0);
        host.tap("txtCafeJoin", 0);
        if (act().getSupportFragmentManager().findFragmentByTag(OkCancelPopupDialog.class.getName()) != null) {
            host.tap("btnOk", 0); // leaving asks first
        }
        View v = (View) row.getParent();
        for (int i = 0; i < 30 && !(v.isClickable() && row.getText().toString().equals(expectLabel)) && ShadowToast.getLatestToast() == null; i++) host.waitFor(100);
    }

    @Test
    public void memberLeavesAfterConfirmAndJoinsAgain() throws Exception {
        startToMain();
        host.tap("txtName", 0); // Aurora, where Alice is an admin member
        OpenCafeTest.login(host, "alice@example.com", "alicepass1");
        host.tap("btnSetting", 0);
        host.waitFor(500);
        assertEquals("Leave this community", text("txtCafeJoin"));

        tapJoinRow("Join this community");
        assertEquals("Join this community", text("txtCafeJoin"));
        assertTrue(!LoginStatusInfo.getInstance(host.app).getApprovalState());

        tapJoinRow("Leave this community"); // no approval needed here: in at once
        assertEquals("Leave this community", text("txtCafeJoin"));
        assertEquals(3, LoginStatusInfo.getInstance(host.app).getUserLevel().value());
    }

    @Test
    public void guestJoinIsRefusedAndLeavingAnApprovalCafeGoesBackToTheList() throws Exception {
        startToMain();
        host.tap("txtName", 0);
        host.tap("btnSetting", 0);
        host.waitFor(500);
        tapJoinRow("Leave this community");
        assertEquals("Please sign in to join the cafe.", ShadowToast.getTextOfLatestToast());
        assertEquals("Join this community", text("txtCafeJoin"));
        host.back();
        host.waitFor(500);
        host.back(); // to the cafe list

        OpenCafeTest.login(host, "alice@example.com", "alicepass1");
        host.tap("txtName", 1); // Nova, approval required; Alice is a member
        host.tap("btnDone", 0); // first entry: keep the suggested boards
        host.tap("btnSetting", 0);
        host.waitFor(500);
        tapJoinRow("Join this community");
        host.waitFor(500);
        assertNull(act().getSupportFragmentManager().findFragmentByTag(FragCafeHome.class.getName()));
        assertEquals("Fandom Demo", text("txtTitle"));

        host.tap("txtName", 1); // entering again asks to join; the request then waits
        host.tap("android:button1", 0);
        host.waitFor(300);
        assertTrue(act().getSupportFragmentManager().findFragmentByTag(OkPopupDialog.class.getName()) instanceof OkPopupDialog);
        assertNull(act().getSupportFragmentManager().findFragmentByTag(FragCafeHome.class.getName()));
    }
}
