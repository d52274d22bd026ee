/*
 * These tests check small pieces of the app under Robolectric: a screen's text, an adapter's row
 * views, trimming a number string, and reading voucher-setup values from the session. The
 * voucher-setup test writes both the login result and the voucher-setup result into the session
 * before reading, because the lookup depends on both.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.utils.DoubleToString;
import com.utils.MySession;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SmallPartsTest extends AppTest {

    /**
     * MySession reads and writes through this application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saveSuccessShowsItsLayout() {
        Save_Success screen = start(Save_Success.class);
        ViewGroup content = screen.findViewById(android.R.id.content);
        View layout = content.getChildAt(0);
        assertEquals("Successfully Saved", ((TextView) ((ViewGroup) layout).getChildAt(0)).getText().toString());
    }

    @Test
    public void listDialogAdapterShowsTheName() {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        HashMap<String, String> named = new HashMap<>();
        // Product_List.Key_Name is the key whose value the adapter shows in R.id.txt.
        named.put(Product_List.Key_Name, "Cash");
        rows.add(named);
        // A row with no name checks that the view shows "" instead of failing.
        rows.add(new HashMap<>());
        // The started Save_Success activity gives the adapter its context.
        List_Dialog_Adapter adapter = new List_Dialog_Adapter(start(Save_Success.class), rows);
        // With null as convertView, getView builds a new row view for each call.
        assertEquals("Cash", text(adapter.getView(0, null, null), R.id.txt));
        assertEquals("", text(adapter.getView(1, null, null), R.id.txt));
    }

    @Test
    public void removeAfterDotDropsOnlyZeroDecimals() {
        // Only an all-zero decimal part is dropped: "12.00" becomes "12", but "12.50" keeps both
        // digits, and "0" has no dot to drop.
        assertEquals("12", DoubleToString.removeAfterDot("12.00"));
        assertEquals("12.50", DoubleToString.removeAfterDot("12.50"));
        assertEquals("0", DoubleToString.removeAfterDot("0"));
    }

    @Test
    public void vouSetupKeyMatchesVoucherAndBranch() {
        // The logged-in branch here is BID 1, and the voucher-setup lookup filters on it.
        MySession.setLoginResult(context, "{\"ECOUNT\":[{\"BID\":\"1\"}]}");
        // Voucher 13 appears for branch 2 before branch 1, so getting "Invoice" shows that the
        // lookup matches the branch, not just the first row with the id.
        MySession.setVouSetupResult(context, "{\"ECOUNT\":["
                + "{\"Vch_id\":\"13\",\"BID\":\"2\",\"ReportFormat\":\"Other branch\"},"
                + "{\"Vch_id\":\"16\",\"BID\":\"1\",\"ReportFormat\":\"Order\"},"
                + "{\"Vch_id\":\"13\",\"BID\":\"1\",\"ReportFormat\":\"Invoice\",\"PageSize\":null}]}");
        assertEquals("Invoice", MySession.getVouSetupResultKey(context, "13", MySession.Key_Vou_ReportFormat));
        assertEquals("Order", MySession.getVouSetupResultKey(context, "16", MySession.Key_Vou_ReportFormat));
        // A JSON null value reads as "", the same as a missing voucher id.
        assertEquals("", MySession.getVouSetupResultKey(context, "13", MySession.Key_Vou_PageSize));
        assertEquals("", MySession.getVouSetupResultKey(context, "99", MySession.Key_Vou_ReportFormat));
    }
}
