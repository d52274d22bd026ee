package com.brilezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.brilezo.stub.StubService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: a fresh web service stand-in on a free port of 127.0.0.1 for each test,
 * the address setting pointed at it, and helpers that drive the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubService service;

    /** Lets a test change the seed data before the service starts. */
    protected void seed(JSONObject data) throws Exception {
    }

    @Before
    public void startService() throws Exception {
        JSONObject data = StubService.seed();
        seed(data);
        service = new StubService(data, 0);
        System.setProperty("brilezo.weburl", service.url());
        TempData.invoiceListMap.clear();
        TempData.stockListMap.clear();
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("brilezo.weburl");
    }

    /** Runs the main looper until the condition holds (background calls are real), 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts a list screen and waits until its listView shows count rows. */
    protected static <T extends Activity> T startWithRows(Class<T> screen, int count) throws InterruptedException {
        T activity = start(screen);
        waitForRows(activity.findViewById(R.id.listView), count);
        return activity;
    }

    /** Starts the screen from the intent the app started it with. */
    protected static <T extends Activity> ActivityController<T> startFrom(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The next screen the activity starts, once it has started one. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Clicks the view and runs what the click posted (dialog buttons post theirs). */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest dialog (a task's progress dialog) has closed. */
    protected static void waitForDialogClosed() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    /** The DatePicker inside the view (a date dialog's window). */
    protected static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown dialog of that class, or null. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    /** Waits until the list shows count rows. */
    protected static void waitForRows(ListView list, int count) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** Row i of the list, as its adapter draws it. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Signs in through Login's own fields and button as the seeded dealer. */
    protected Login signIn(String user, String password) throws InterruptedException {
        Login login = start(Login.class);
        type(login, R.id.edUsername, user);
        type(login, R.id.edPassword, password);
        click(login, R.id.layLogin);
        return login;
    }

    protected void signInToDashboard() throws InterruptedException {
        Login login = signIn("dealer", "dealer123");
        nextStarted(login);
    }
}
