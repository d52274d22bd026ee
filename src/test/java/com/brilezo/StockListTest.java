/*
 * These tests drive the StockList screen against the stub web service after signing in. They check
 * that each row shows the product with the quantity left and its rate, that only the earliest rows
 * offer billing, that the service's onlyTrans flag turns the bill button into a toast, and that
 * restarting the screen during a load leaves no dialog showing. The onlyTrans field feeds seed, so
 * a test that changes it stops and starts the service again so the seed data picks up the new
 * value.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StockListTest extends AppTest {

    /**
     * This is a string, not a boolean, because it is put into the seed data as text: "false" by
     * default and "True" in onlyTransBlocksBilling.
     */
    String onlyTrans = "false";

    @Override
    protected void seed(JSONObject data) throws Exception {
        // StubService answers sqlspGetOnlyTrans with this value as OnlyTrans.
        data.put("onlyTrans", onlyTrans);
    }

    private StockList openStock() throws Exception {
        signInToDashboard();
        // 3 is the number of stock rows the test data gives this dealer.
        return startWithRows(StockList.class, 3);
    }

    @Test
    public void earliestRowsGetBillAndBillOpensGenerateBill() throws Exception {
        StockList stock = openStock();
        ListView list = stock.findViewById(R.id.listView);
        View first = row(list, 0);
        assertEquals("Domestic 14.2 Kg Cylinder", text(first, R.id.txt2));
        // The stub answers an allotment's quantity less what its bills already took, so 38 is the
        // stock left, not the amount allotted.
        assertEquals("QTY: 38  Rate: 853.5", text(first, R.id.txt3));
        assertEquals(View.VISIBLE, first.findViewById(R.id.layBill).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.layBill).getVisibility());
        // Only the two earliest rows offer billing; the third row's bill button is hidden.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.layBill).getVisibility());

        row(list, 1).findViewById(R.id.layBill).performClick();
        assertEquals(Generate_Bill.class.getName(), nextStarted(stock).getComponent().getClassName());
        // Clicking row 1, not row 0, shows that TempData.stockListMap carries the clicked row to
        // Generate_Bill: "12" is that row's Uniq_ID.
        assertEquals("12", TempData.stockListMap.get(StockList.Key_Uniq_ID));
    }

    @Test
    public void onlyTransBlocksBilling() throws Exception {
        // The service is restarted so that seed runs again and the data holds "True".
        stopService();
        onlyTrans = "True";
        startService();
        StockList stock = openStock();
        row(stock.findViewById(R.id.listView), 0).findViewById(R.id.layBill).performClick();
        assertEquals("Currently auto billing system is in working so you are not allow to generate bill.", toast());
        // The toast is all that happens: no activity is started.
        assertNull(shadowOf(stock).getNextStartedActivity());
    }

    @Test
    public void restartDuringALoadShowsTheRowsOnceAndLeavesNoDialogOpen() throws Exception {
        signInToDashboard();
        ActivityController<StockList> controller;
        AsyncTask<?, ?, ?> first;
        // The stub's request handler answers inside synchronized (this), so holding the service's
        // lock here keeps both loads waiting until the restart is done.
        synchronized (service) {
            // both loads wait on the service: the first is cancelled by the restart's onStart
            controller = Robolectric.buildActivity(StockList.class).setup();
            // The load started by setup is captured before the restart replaces the field.
            first = (AsyncTask<?, ?, ?>) controller.get().dataAsync;
            controller.pause().stop().restart().resume();
        }
        // After the restart, dataAsync holds the second load.
        AsyncTask<?, ?, ?> second = (AsyncTask<?, ?, ?>) controller.get().dataAsync;
        // Both loads, the cancelled one included, must have finished before the rows and dialogs
        // are checked.
        waitFor(() -> first.getStatus() == AsyncTask.Status.FINISHED && second.getStatus() == AsyncTask.Status.FINISHED);
        waitForRows(controller.get().findViewById(R.id.listView), 3);
        // Every dialog shown during the run must be closed again, whichever load opened it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void checkDateKeepsTheEarlierDate() throws Exception {
        StockList stock = start(StockList.class);
        // checkDate gives the earlier of two yyyy-MM-dd dates. A first date that can't be read
        // comes back unchanged.
        assertEquals("2024-03-01", stock.checkDate("2024-03-05", "2024-03-01"));
        assertEquals("bad", stock.checkDate("bad", "2024-03-01"));
    }
}
