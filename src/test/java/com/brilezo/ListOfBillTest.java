/*
 * Tests the bill list screen: its default date filter, reloading after a start date is picked, and
 * printing a bill to a PDF that can be viewed or shared. openBills signs in and returns the list
 * once it shows a row. The print test follows the Print button's intent into PrintBill. It then
 * checks where the PDF is written and the FileProvider URI that both outgoing intents carry.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.utils.ConvertDate;
import com.utils.URLString;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ListOfBillTest extends AppTest {

    @Override
    protected void seed(JSONObject data) throws Exception {
        // A seven-digit total with cents: as a float it would print as 1234567.9, so the row text
        // shows whether the amount is kept exactly as stored.
        data.getJSONArray("bills").getJSONObject(1).put("TotalAmount", "1234567.89");
    }

    private ListOfBill openBills() throws Exception {
        signInToDashboard();
        return startWithRows(ListOfBill.class, 1);
    }

    @Test
    public void showsTodaysBillsThenThePickedRange() throws Exception {
        ListOfBill bills = openBills();
        ListView list = bills.findViewById(R.id.listView);
        // The start date defaults to today, so the first row is today's bill number 1 with its
        // 1792 total.
        assertEquals(ConvertDate.getCurrendDate(), text(bills.getWindow().getDecorView(), R.id.txtStartDate));
        assertEquals(ConvertDate.yyTOdd2(ConvertDate.getCurrendDateYMD2()) + "  No.1", text(row(list, 0), R.id.txt1));
        assertEquals("Total Amount: 1792", text(row(list, 0), R.id.txt4));

        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DATE, -3);
        click(bills, R.id.layStartDate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePicker's are, so they pass straight through.
        datePicker(dialog.getWindow().getDecorView()).updateDate(threeDaysAgo.get(Calendar.YEAR),
                threeDaysAgo.get(Calendar.MONTH), threeDaysAgo.get(Calendar.DAY_OF_MONTH));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(ConvertDate.getDateToDMY(threeDaysAgo.getTime()), text(bills.getWindow().getDecorView(), R.id.txtStartDate));
        // The picked date takes effect only after Go, which reloads the list to two rows.
        click(bills, R.id.layGo);
        waitForRows(list, 2);
        assertEquals("Commercial 19 Kg Cylinder", text(row(list, 0), R.id.txt2));
        assertEquals("Total Amount: 1234567.89", text(row(list, 0), R.id.txt4));
    }

    @Test
    public void printShowsTheBillsPdfWithPrintAndShare() throws Exception {
        ListOfBill bills = openBills();
        row(bills.findViewById(R.id.listView), 0).findViewById(R.id.layPrint).performClick();
        Intent print = nextStarted(bills);
        assertEquals(PrintBill.class.getName(), print.getComponent().getClassName());
        // Print stores the row's T_id in TempData before starting PrintBill.
        assertEquals("7001", TempData.invoiceListMap.get(ListOfBill.Key_T_id));

        PrintBill screen = startFrom(PrintBill.class, print).get();
        waitForRows(screen.findViewById(R.id.listView), 1);
        File pdf = new File(screen.filePath);
        assertTrue(pdf.exists());
        // The PDF is written into the app's print folder.
        assertEquals(URLString.getPrintPath(RuntimeEnvironment.getApplication()), pdf.getParent());

        // The view and share intents must both carry this content URI, not the file path, with
        // read permission granted.
        Uri shared = FileProvider.getUriForFile(screen, "com.brilezo.fileprovider", pdf);
        click(screen, R.id.imgPrint);
        Intent view = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(shared, view.getData());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        click(screen, R.id.imgShare);
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(shared, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
