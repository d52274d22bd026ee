/*
 * Tests the account picker as it is opened with a title (T) and a list name (Q). They cover how
 * search narrows the rows, the result the picker returns for a tapped row, and the add dialog's
 * field checks, its save and its refusal of a duplicate.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AcountListTest extends AppTest {

    /** The picker as Generate_Bill opens it. */
    private AcountList openPicker(String title, String list, int rows) throws Exception {
        signInToDashboard();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcountList.class);
        intent.putExtra("T", title);
        // Q chooses the list: "accountlist" for accounts, "supplierlist" for suppliers and
        // contacts.
        intent.putExtra("Q", list);
        AcountList picker = startFrom(AcountList.class, intent).get();
        waitForRows(picker.findViewById(R.id.listView), rows);
        return picker;
    }

    /** Types the search and waits until the one row left is the named account. */
    private static void search(AcountList picker, String text, String name) throws Exception {
        type(picker, R.id.edSearch, text);
        ListView list = picker.findViewById(R.id.listView);
        // Both the count and the name are checked. After one search leaves a single row, a count
        // of 1 alone would pass at once for the next search, before its filter has run.
        waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.txt1).equals(name));
    }

    @Test
    public void searchesAndReturnsTheTappedAccount() throws Exception {
        AcountList picker = openPicker("Account", "accountlist", 2);
        ListView list = picker.findViewById(R.id.listView);
        assertEquals("Account", text(picker.getWindow().getDecorView(), R.id.txtTitle));
        // Search ignores case and matches more than the name: "24aaac" finds the GST number
        // 24AAACP…, and "9825" finds SHAH CATERERS.
        search(picker, "24aaac", "PATEL HOTEL");
        assertEquals("GST No.: 24AAACP1234F1Z5", text(row(list, 0), R.id.txt3));
        search(picker, "9825", "SHAH CATERERS");
        search(picker, "hotel", "PATEL HOTEL");

        // After the last search the only row is PATEL HOTEL. Its id, name, mobile and GST come
        // back as the ID, NM, MN and GST extras with RESULT_OK.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("301", result.getStringExtra("ID"));
        assertEquals("PATEL HOTEL", result.getStringExtra("NM"));
        assertEquals("9876543210", result.getStringExtra("MN"));
        assertEquals("24AAACP1234F1Z5", result.getStringExtra("GST"));
    }

    private static Dialog add(AcountList picker, String name, String address, String gst, String mobile) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A save that fails a check leaves the dialog open, so the next attempt refills that
        // dialog; fabAdd is clicked only when none is showing.
        if (!(dialog instanceof AcountList.AddDialog) || !dialog.isShowing()) {
            click(picker, R.id.fabAdd);
            dialog = ShadowDialog.getLatestDialog();
        }
        ((EditText) dialog.findViewById(R.id.edAccountName)).setText(name);
        ((EditText) dialog.findViewById(R.id.edAddress1)).setText(address);
        ((EditText) dialog.findViewById(R.id.edGSTNo)).setText(gst);
        ((EditText) dialog.findViewById(R.id.edMobile)).setText(mobile);
        // The checks run on laySave and set an error on the first field that fails.
        dialog.findViewById(R.id.laySave).performClick();
        return dialog;
    }

    private static String error(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getError().toString();
    }

    @Test
    public void addedAccountIsCheckedSavedAndFindable() throws Exception {
        AcountList picker = openPicker("Account", "accountlist", 2);
        // Each case fills one more field correctly. The checks, in order: name, address, GST
        // format, a GST from the 24 state code only (27 is refused), then the mobile number.
        assertEquals("Please Enter Account Name", error(add(picker, "", "", "", ""), R.id.edAccountName));
        assertEquals("Please Enter Address", error(add(picker, "raj stores", "", "", ""), R.id.edAddress1));
        assertEquals("Please enter valid gst number.", error(add(picker, "raj stores", "Naroda", "24ABC", ""), R.id.edGSTNo));
        assertEquals("Out side of gujarat not allowed", error(add(picker, "raj stores", "Naroda", "27AAACR1234F1Z5", ""), R.id.edGSTNo));
        assertEquals("Please Valid Mobile Number", error(add(picker, "raj stores", "Naroda", "24aaacr1234f1z5", "12345"), R.id.edMobile));

        // A lowercase GST is accepted; the saved row shows it in capitals.
        add(picker, "raj stores", "Naroda", "24aaacr1234f1z5", "9000000001");
        waitFor(() -> "Successfully Added".equals(toast()));
        ListView list = picker.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        search(picker, "raj", "RAJ STORES");
        assertEquals("GST No.: 24AAACR1234F1Z5", text(row(list, 0), R.id.txt3));

        // A name that differs only in case from PATEL HOTEL, with the same mobile number, is
        // refused as already added.
        add(picker, "Patel Hotel", "Station Road", "", "9876543210");
        waitFor(() -> "Account Already Added".equals(toast()));
    }

    @Test
    public void supplierNeedsNoAddress() throws Exception {
        AcountList picker = openPicker("Supplier/Contact", "supplierlist", 2);
        // A supplier saves with an empty address, which is refused for an account.
        add(picker, "kiran shah", "", "", "9000000002");
        waitFor(() -> "Successfully Added".equals(toast()));
        // A freshly opened picker shows three rows, so the new supplier was stored by the service.
        AcountList again = openPicker("Supplier/Contact", "supplierlist", 3);
        search(again, "kiran", "KIRAN SHAH");
    }
}
