/*
 * The TodayRate screen lists product names with their sale rates from the service, rounding a rate
 * to two decimals, and is removed from TempData.Activity_Array when it is destroyed.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TodayRateTest extends AppTest {

    @Override
    protected void seed(JSONObject data) throws Exception {
        // Product 1's rate is given three decimals so the test can see the rounding: 318.456 shows
        // as "318.46".
        data.getJSONArray("products").getJSONObject(1).put("Sale_rate", 318.456);
    }

    @Test
    public void listsProductsWithTheirRatesAndIsLetGoWhenClosed() throws Exception {
        signInToDashboard();
        ActivityController<TodayRate> controller = Robolectric.buildActivity(TodayRate.class).setup();
        TodayRate screen = controller.get();
        ListView list = screen.findViewById(R.id.listView);
        waitForRows(list, 3);
        View first = row(list, 0);
        assertEquals("14.2 Kg Cylinder", text(first, R.id.txt1));
        // "853.5" keeps one decimal, so rates are not padded to two places.
        assertEquals("853.5", text(first, R.id.txt2));
        assertEquals("318.46", text(row(list, 1), R.id.txt2));
        controller.destroy();
        // Destroying the activity must remove it from TempData.Activity_Array, so the screen is no
        // longer held there.
        assertFalse(TempData.Activity_Array.contains(screen));
    }
}
