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

    boolean noBills = false;

    @Override
    protected void seed(JSONObject data) throws Exception {
        JSONArray bills = data.getJSONArray("bills");
        if (noBills) {
            data.put("bills", new JSONArray());
        } else {
            // a bill a year ahead, in the month the test picks
            bills.put(new JSONObject(bills.getJSONObject(1).toString()).put("T_id", 7099).put("BVch_no", "99").put("daysAgo", -365));
        }
    }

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
        assertEquals(today.withDayOfMonth(1).toString(), screen.strStartDate);
        assertEquals(today.withDayOfMonth(today.lengthOfMonth()).toString(), screen.strEndDate);
        File report = new File(screen.filePath);
        assertEquals(URLString.getPrintPath(RuntimeEnvironment.getApplication()), report.getParent());
        assertTrue(pdfText(report).contains("Bill 1 "));

        LocalDate ahead = today.plusDays(365);
        click(screen, R.id.layMonthYear);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.month_picker)).setValue(ahead.getMonthValue());
        ((NumberPicker) dialog.findViewById(R.id.year_picker)).setValue(ahead.getYear());
        tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(ahead.getMonthValue() + " - " + ahead.getYear(), text(screen.getWindow().getDecorView(), R.id.txtMonthYear));
        assertEquals(ahead.withDayOfMonth(ahead.lengthOfMonth()).toString(), screen.strEndDate);
        waitFor(() -> {
            try {
                return pdfText(report).contains("Bill 99 ");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(!pdfText(report).contains("Bill 1 "));
    }

    @Test
    public void withoutAReportThereIsNoFileToPrintOrShare() throws Exception {
        stopService();
        noBills = true;
        startService();
        signInToDashboard();
        DoCommission screen = start(DoCommission.class);
        waitFor(() -> screen.listView.getAdapter() != null);
        click(screen, R.id.imgPrint);
        assertEquals("No File For Print", toast());
        click(screen, R.id.imgShare);
        assertEquals("No File For Share", toast());
    }

    @Test
    public void lastDayOfTheMonthKnowsLeapYears() {
        assertEquals("2024-02-29", DoCommission.getLastDayOfTheMonth("2024-02-10"));
        assertEquals("2023-02-28", DoCommission.getLastDayOfTheMonth("2023-02-01"));
        assertEquals("2100-02-28", DoCommission.getLastDayOfTheMonth("2100-02-01"));
        assertEquals("2000-02-29", DoCommission.getLastDayOfTheMonth("2000-02-01"));
        assertEquals("2024-12-31", DoCommission.getLastDayOfTheMonth("2024-12-31"));
        assertEquals("", DoCommission.getLastDayOfTheMonth("bad"));
    }
}
