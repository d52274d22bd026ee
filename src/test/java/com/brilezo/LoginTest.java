package com.brilezo;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void rightPasswordOpensDashboard() throws Exception {
        Login login = signIn("dealer", "dealer123");
        assertEquals(Dashboard.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void emptyUserNameIsAFieldError() {
        Login login = start(Login.class);
        type(login, R.id.edPassword, "dealer123");
        click(login, R.id.layLogin);
        assertEquals("Please Enter UserName", ((EditText) login.findViewById(R.id.edUsername)).getError().toString());
    }
}
