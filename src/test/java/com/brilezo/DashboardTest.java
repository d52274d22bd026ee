/*
 * Tests the Dashboard reached after sign-in. They cover its greeting, which screen each tile
 * opens, whether the commission tile shows for the seeded commission value, and the
 * change-password dialog's checks, refusal and successful change.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.utils.MySession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends AppTest {

    /**
     * seed reads this field each time the service starts, so a test that changes it must restart
     * the service for it to take effect.
     */
    String commission = "yes";

    @Override
    protected void seed(JSONObject data) throws Exception {
        data.put("commission", commission);
    }

    private static String opens(Dashboard dashboard, int tile) throws InterruptedException {
        click(dashboard, tile);
        // getNextStartedActivity removes the intent it returns, so each call sees only the screen
        // that the latest tile opened.
        return nextStarted(dashboard).getComponent().getClassName();
    }

    @Test
    public void welcomesTheDealerAndTilesOpenTheirScreens() throws Exception {
        signInToDashboard();
        Dashboard dashboard = start(Dashboard.class);
        // The greeting puts the company name on a second line, after three spaces.
        assertEquals("Welcome\n   Shree Ganesh Gas Agency", text(dashboard.getWindow().getDecorView(), R.id.txtCompany));
        View commissionTile = dashboard.findViewById(R.id.layDoCommission);
        // The commission tile turns visible only after a background check, so the test waits for
        // it. The order tile stays hidden throughout.
        waitFor(() -> commissionTile.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dashboard.findViewById(R.id.layOrder).getVisibility());

        assertEquals(StockList.class.getName(), opens(dashboard, R.id.layStock));
        assertEquals(ListOfBill.class.getName(), opens(dashboard, R.id.layBillList));
        assertEquals(TodayRate.class.getName(), opens(dashboard, R.id.layTodayList));
        assertEquals(DoCommission.class.getName(), opens(dashboard, R.id.layDoCommission));
    }

    @Test
    public void commissionTileFollowsComTxt() throws Exception {
        // startService already ran before this test with "Yes"; stopping and starting again
        // reseeds the service with "No".
        stopService();
        commission = "No";
        startService();
        signInToDashboard();
        Context context = RuntimeEnvironment.getApplication();
        // The session is set to Yes first, so a GONE tile shows that Dashboard turned the setting
        // off from the service reply.
        MySession.setIsDoCommission(context, "Yes");
        Dashboard dashboard = start(Dashboard.class);
        View commissionTile = dashboard.findViewById(R.id.layDoCommission);
        waitFor(() -> !MySession.getIsDoCommission(context) && commissionTile.getVisibility() == View.GONE);
    }

    private static Dialog openChangePassword(Dashboard dashboard) {
        click(dashboard, R.id.layForgotPass);
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog dialog, String oldPass, String newPass, String confirm) {
        ((EditText) dialog.findViewById(R.id.edOldPassword)).setText(oldPass);
        ((EditText) dialog.findViewById(R.id.edNewPassword)).setText(newPass);
        ((EditText) dialog.findViewById(R.id.edConfirmPassword)).setText(confirm);
        // layChange runs the checks; only a form that passes them is sent.
        dialog.findViewById(R.id.layChange).performClick();
    }

    private static String error(Dialog dialog, int id) {
        CharSequence error = ((EditText) dialog.findViewById(id)).getError();
        // null means the field carries no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void changedPasswordSignsIn() throws Exception {
        signInToDashboard();
        Dashboard dashboard = start(Dashboard.class);
        Dialog dialog = openChangePassword(dashboard);
        // A good change shows a toast and closes the dialog.
        fill(dialog, "dealer123", "newpass", "newpass");
        waitFor(() -> "Successfully Changed Password".equals(toast()));
        assertEquals(false, dialog.isShowing());

        // Signing in with the new password reaches Dashboard, so the service kept the change.
        Login login = signIn("dealer", "newpass");
        assertEquals(Dashboard.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksTheFieldsInOrder() throws Exception {
        signInToDashboard();
        Dialog dialog = openChangePassword(start(Dashboard.class));
        // Only the first failing field gets an error: with all fields empty, the new-password
        // field has none.
        fill(dialog, "", "", "");
        assertEquals("Please Enter Old Password", error(dialog, R.id.edOldPassword));
        assertNull(error(dialog, R.id.edNewPassword));
        fill(dialog, "dealer123", "", "");
        assertEquals("Please Enter New Password", error(dialog, R.id.edNewPassword));
        fill(dialog, "dealer123", "newpass", "");
        assertEquals("Please Enter Confirm Password", error(dialog, R.id.edConfirmPassword));
        fill(dialog, "dealer123", "newpass", "other");
        assertEquals("Please Enter Match Password", error(dialog, R.id.edConfirmPassword));
        // No toast appears, so none of the failed forms was sent.
        assertNull(toast());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        signInToDashboard();
        Dialog dialog = openChangePassword(start(Dashboard.class));
        // The service refuses a wrong old password. The app shows its generic error toast and
        // keeps the dialog open for another try.
        fill(dialog, "wrong", "newpass", "newpass");
        waitFor(() -> toast() != null);
        assertEquals("!Oops something went wrong please try again.", toast());
        assertEquals(true, dialog.isShowing());
    }
}
