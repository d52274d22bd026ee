/*
 * Tests the monthly commission report screen. It opens on the current month, and picking another
 * month reloads the report into the same PDF under the print folder. A month with no bills leaves
 * no file, so print and share refuse. The last-day helper handles leap years and bad input.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.utils.URLString;

import java.io.File;
import java.time.LocalDate;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DoCommissionTest extends AppTest {

    @Override
    protected void seed(JSONObject data) throws Exception {
        // The copied bill is rebuilt from its own text, so the original seeded bill is left
        // unchanged.
        JSONArray bills = data.getJSONArray("bills");
        // a bill a year ahead, in the month the first test picks
        bills.put(new JSONObject(bills.getJSONObject(1).toString()).put("T_id", 7099).put("BVch_no", "99").put("daysAgo", -365));
    }

    private void pickMonth(DoCommission screen, LocalDate month) {
        click(screen, R.id.layMonthYear);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.month_picker)).setValue(month.getMonthValue());
        ((NumberPicker) dialog.findViewById(R.id.year_picker)).setValue(month.getYear());
        // tap also runs what the positive button posts, which applies the picked month.
        tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * PDFBox reads the report's text, so the tests can check which bill numbers it lists.
     */
    private static String pdfText(File file) throws Exception {
        try (PDDocument document = Loader.loadPDF(file)) {
            return new PDFTextStripper().getText(document);
        }
    }

    @Test
    public void showsThisMonthsReportThenThePickedMonths() throws Exception {
        signInToDashboard();
        DoCommission screen = start(DoCommission.class);
        waitFor(() -> screen.listView.getAdapter() != null && screen.listView.getAdapter().getCount() == 1);
        LocalDate today = LocalDate.now();
        // The range runs from the first to the last day of the month, as yyyy-MM-dd.
        assertEquals(today.withDayOfMonth(1).toString(), screen.strStartDate);
        assertEquals(today.withDayOfMonth(today.lengthOfMonth()).toString(), screen.strEndDate);
        File report = new File(screen.filePath);
        assertEquals(URLString.getPrintPath(RuntimeEnvironment.getApplication()), report.getParent());
        assertTrue(pdfText(report).contains("Bill 1 "));

        LocalDate ahead = today.plusDays(365);
        // 365 days ahead falls in the month of the seeded future bill. The end date moves to that
        // month's last day.
        pickMonth(screen, ahead);
        assertEquals(ahead.getMonthValue() + " - " + ahead.getYear(), text(screen.getWindow().getDecorView(), R.id.txtMonthYear));
        assertEquals(ahead.withDayOfMonth(ahead.lengthOfMonth()).toString(), screen.strEndDate);
        // The reload runs in the background and rewrites the same file, so the test polls it. A
        // read that fails on a half-written file counts as not yet.
        waitFor(() -> {
            try {
                return pdfText(report).contains("Bill 99 ");
            } catch (Exception e) {
                return false;
            }
        });
        // The new month's report no longer lists today's bill.
        assertTrue(!pdfText(report).contains("Bill 1 "));

        LocalDate yearBack = today.minusYears(1);
        pickMonth(screen, yearBack);
        assertEquals(yearBack.getMonthValue() + " - " + yearBack.getYear(), text(screen.getWindow().getDecorView(), R.id.txtMonthYear));
        assertEquals(yearBack.withDayOfMonth(1).toString(), screen.strStartDate);
    }

    @Test
    public void aMonthWithoutAReportLeavesNoFileToPrintOrShare() throws Exception {
        signInToDashboard();
        DoCommission screen = start(DoCommission.class);
        waitFor(() -> screen.listView.getAdapter() != null && screen.listView.getAdapter().getCount() == 1);
        // No seeded bill falls two years ahead, so the list empties and filePath stays "".
        pickMonth(screen, LocalDate.now().plusYears(2));
        waitFor(() -> screen.listView.getAdapter().getCount() == 0);
        assertEquals("", screen.filePath);
        click(screen, R.id.imgPrint);
        assertEquals("No File For Print", toast());
        click(screen, R.id.imgShare);
        assertEquals("No File For Share", toast());
    }

    @Test
    public void lastDayOfTheMonthKnowsLeapYears() {
        // 2024 is a leap year, so February ends on the 29th; unreadable input gives "".
        assertEquals("2024-02-29", DoCommission.getLastDayOfTheMonth("2024-02-10"));
        assertEquals("", DoCommission.getLastDayOfTheMonth("bad"));
    }
}
