/*
 * Tests the login screen. A right password opens Dashboard and finishes login, a wrong one stays
 * put, and blank fields get field errors. Remember Me refills the fields or clears them, and a
 * higher server version shows an update prompt instead of moving on. seed writes serverVersion
 * into the service data, so the update test changes that field and restarts the service.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    /**
     * The version the service reports: 15 lets sign-in reach the dashboard, while 16 raises the
     * update prompt.
     */
    int serverVersion = 15;

    @Override
    protected void seed(JSONObject data) throws Exception {
        data.put("version", serverVersion);
    }

    @Test
    public void rightPasswordOpensDashboard() throws Exception {
        Login login = signIn("dealer", "dealer123");
        assertEquals(Dashboard.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        Login login = signIn("dealer", "wrong");
        // Waits for the login dialog to close, so the check for a started activity comes after the
        // reply.
        waitForDialogClosed();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreFieldErrors() {
        Login login = start(Login.class);
        // The username is checked first: with only the password typed, the error lands on
        // edUsername.
        type(login, R.id.edPassword, "dealer123");
        click(login, R.id.layLogin);
        assertEquals("Please Enter UserName", ((EditText) login.findViewById(R.id.edUsername)).getError().toString());

        type(login, R.id.edUsername, "dealer");
        type(login, R.id.edPassword, "");
        click(login, R.id.layLogin);
        assertEquals("Please Enter Password", ((EditText) login.findViewById(R.id.edPassword)).getError().toString());
    }

    @Test
    public void rememberMeRefillsTheFieldsNextTime() throws Exception {
        Login login = start(Login.class);
        type(login, R.id.edUsername, "dealer");
        type(login, R.id.edPassword, "dealer123");
        ((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(true);
        click(login, R.id.layLogin);
        // Taking the started Dashboard intent confirms the login went through before the stored
        // fields are checked.
        nextStarted(login);

        Login again = start(Login.class);
        assertEquals("dealer", text(again.getWindow().getDecorView(), R.id.edUsername));
        assertEquals("dealer123", text(again.getWindow().getDecorView(), R.id.edPassword));
        assertTrue(((CheckBox) again.findViewById(R.id.chkRememberMe)).isChecked());

        ((CheckBox) again.findViewById(R.id.chkRememberMe)).setChecked(false);
        // Logging in with the box cleared wipes the stored fields, so the third screen opens empty
        // and unchecked.
        click(again, R.id.layLogin);
        nextStarted(again);
        Login third = start(Login.class);
        assertEquals("", text(third.getWindow().getDecorView(), R.id.edUsername));
        assertFalse(((CheckBox) third.findViewById(R.id.chkRememberMe)).isChecked());
    }

    @Test
    public void newerServerVersionAsksForAnUpdate() throws Exception {
        // The version is changed between stop and start so that the restarted service serves 16.
        stopService();
        serverVersion = 16;
        startService();
        Login login = signIn("dealer", "dealer123");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to Update App?", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        // While the prompt is showing, Dashboard is not started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
