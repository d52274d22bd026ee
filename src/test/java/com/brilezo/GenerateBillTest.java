/*
 * Robolectric tests that drive the bill screen reached from the stock list's Bill button. They
 * check the item and tax lines it shows, cash and B2B saves, validation messages, the stock drop
 * after a bill and the service's refusals. Every test starts with openBill, which signs in, opens
 * the stock list and returns the bill screen once its tax rows are shown. pick sends the account
 * picker's result back to the bill screen by hand, and stockLeft reopens the stock list to read
 * its remaining quantity. addField is also driven directly on a live screen, by replacing
 * Field_Array and fTotal.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.OB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class GenerateBillTest extends AppTest {

    @Override
    protected void seed(JSONObject data) throws Exception {
        // Adds a GST number to the contact at index 1 of the seeded contacts and leaves the other
        // contacts as seeded.
        data.getJSONArray("contacts").getJSONObject(1).put("GSTNO", "24ABCDE1234F1Z5");
    }

    /** From the dashboard: the stock list's Bill on the given row opens the bill screen. */
    private Generate_Bill openBill(int stockRow) throws Exception {
        signInToDashboard();
        StockList stock = startWithRows(StockList.class, 3);
        ListView list = stock.findViewById(R.id.listView);
        row(list, stockRow).findViewById(R.id.layBill).performClick();
        Generate_Bill bill = startFrom(Generate_Bill.class, nextStarted(stock)).get();
        // Waiting until the third tax row is visible gives the screen time to fill its tax fields
        // before callers read them.
        waitFor(() -> bill.findViewById(R.id.layTax3).getVisibility() == View.VISIBLE);
        return bill;
    }

    /** Picks row i of the account picker that the bill screen opens, and hands its result back. */
    private static void pick(Generate_Bill bill, String expectedList, int i) throws Exception {
        click(bill, R.id.layContact);
        Intent picker = nextStarted(bill);
        // The Q extra names the list the picker shows: supplierlist in the default cash mode and
        // accountlist after imgSwitch.
        assertEquals(expectedList, picker.getStringExtra("Q"));
        AcountList accounts = startFrom(AcountList.class, picker).get();
        ListView list = accounts.findViewById(R.id.listView);
        // Waits until the list has more than i rows, so that row(list, i) exists when it is
        // tapped.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        list.performItemClick(row(list, i), i, i);
        // Robolectric does not pass a finished activity's result back to its caller on its own, so
        // the picker's result code and intent are delivered here.
        shadowOf(bill).receiveResult(picker, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
    }

    private static int stockLeft() throws Exception {
        StockList stock = startWithRows(StockList.class, 3);
        ListView list = stock.findViewById(R.id.listView);
        // Row 0's third text starts like "QTY: 36 "; the regex keeps only those digits, so that
        // text parses to 36.
        return Integer.parseInt(text(row(list, 0), R.id.txt3).replaceAll("QTY: (\\d+) .*", "$1"));
    }

    @Test
    public void cashBillIsSavedAndLowersTheStock() throws Exception {
        Generate_Bill bill = openBill(0);
        View screen = bill.getWindow().getDecorView();
        // The bill date defaults to the stock row's voucher date, converted with yyTOdd2.
        assertEquals(ConvertDate.yyTOdd2(TempData.stockListMap.get(StockList.Key_Vch_date)), text(screen, R.id.txtDate));
        assertEquals("Domestic 14.2 Kg Cylinder", text(screen, R.id.txtItem));
        assertEquals("853.5", text(screen, R.id.txtRate));
        // Stock row 0 has 38 left, shown after a slash.
        assertEquals("/38", text(screen, R.id.txtTotalQty));
        assertEquals("Supplier/Contact", text(screen, R.id.txtContact));

        pick(bill, "supplierlist", 0);
        assertEquals("MEHUL DESAI", text(screen, R.id.txtContact));
        assertEquals("GST No.: \nMoblile: 9898989898", text(screen, R.id.txtGSTNo));

        type(bill, R.id.edQty, "2");
        // 2 × 853.5 = 1707. Each of the first two tax rows takes 42.67 (2.5% of 1707 is 42.675),
        // and 1707 + 42.67 + 42.67 = 1792.34 is rounded to 1792 with -0.34.
        assertEquals("1707", text(screen, R.id.edAmount));
        assertEquals("SGST", text(screen, R.id.txtTax1));
        assertEquals("42.67", text(screen, R.id.edTax1));
        assertEquals("42.67", text(screen, R.id.edTax2));
        assertEquals("-0.34", text(screen, R.id.edTax3));
        assertEquals("1792", text(screen, R.id.txtTotalAmount));

        click(bill, R.id.laySave);
        // Saving finishes in the background, so the test waits for the screen's SavedDialog before
        // reading the invoice number and the date prefixed with On.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Generate_Bill.SavedDialog);
        Dialog saved = ShadowDialog.getLatestDialog();
        assertEquals("3", text(saved.getWindow().getDecorView(), R.id.txtInvoice));
        assertEquals("On " + ConvertDate.yyTOdd2(TempData.stockListMap.get(StockList.Key_Vch_date)),
                text(saved.getWindow().getDecorView(), R.id.txtDate));
        // The 38 in stock before the bill, minus the 2 billed, leaves 36.
        assertEquals(36, stockLeft());
    }

    @Test
    public void b2bSaveAndPrintOpensThePrint() throws Exception {
        Generate_Bill bill = openBill(0);
        // imgSwitch puts the screen into B2B mode, where the label reads Account and the picker
        // lists accounts.
        click(bill, R.id.imgSwitch);
        assertEquals("Account", text(bill.getWindow().getDecorView(), R.id.txtContact));
        pick(bill, "accountlist", 0);
        click(bill, R.id.laySavePrint);
        // Save and Print goes straight on to PrintBill, so the saved bill is read from the
        // service's data rather than from a dialog.
        assertEquals(PrintBill.class.getName(), nextStarted(bill).getComponent().getClassName());
        JSONArray bills = service.data().getJSONArray("bills");
        JSONObject saved = bills.getJSONObject(bills.length() - 1);
        // The id handed to PrintBill through TempData.invoiceListMap must match the T_id of the
        // last stored bill.
        assertEquals(saved.getString("T_id"), TempData.invoiceListMap.get(ListOfBill.Key_T_id).trim());
        assertEquals("301", saved.getString("AccountId"));
        assertEquals("GT", saved.getString("Book_code"));
        assertEquals("Debit", saved.getString("Tr_type"));
        assertEquals("SGST#CGST#Round Off", saved.getString("Exp_Name"));
        // At the default quantity of 1, 2.5% of 853.5 is 21.3375, shown as 21.34 twice, and 853.5
        // + 42.68 = 896.18 rounds to 896 with -0.18.
        assertEquals("21.34#21.34#-0.18", saved.getString("EAmount"));
    }

    @Test
    public void accountGstAndQuantityAreChecked() throws Exception {
        Generate_Bill bill = openBill(0);
        // The checks run in order: contact, then mode, then GST, then quantity. Each step fixes
        // the previous failure so that the next message can appear.
        click(bill, R.id.laySave);
        assertEquals("Please Select Supplier/Contact.", toast());
        pick(bill, "supplierlist", 1);
        click(bill, R.id.laySave);
        assertEquals("Account Should be B2B.", toast());

        click(bill, R.id.imgSwitch);
        click(bill, R.id.laySave);
        assertEquals("Please Select an Account.", toast());
        // Account row 1 has no GST number, which B2B billing refuses. Row 0 passes, so the
        // quantity check is reached next.
        pick(bill, "accountlist", 1);
        click(bill, R.id.laySave);
        assertEquals("GST Number Not Available.", toast());

        pick(bill, "accountlist", 0);
        type(bill, R.id.edQty, "0");
        click(bill, R.id.laySave);
        // Zero quantity is reported as a field error on edQty, not as a toast.
        assertEquals("Please Enter Valid Qty", ((EditText) bill.findViewById(R.id.edQty)).getError().toString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void amountsKeepTheirDecimalsWhereTheLocaleWritesACommaForTheDot() throws Exception {
        // Under a German locale the amounts must still use a dot: 853.5 for quantity 1, 21.34 tax
        // and a total of 896.
        Generate_Bill bill = openBill(0);
        View screen = bill.getWindow().getDecorView();
        assertEquals("853.5", text(screen, R.id.edAmount));
        assertEquals("21.34", text(screen, R.id.edTax1));
        assertEquals("896", text(screen, R.id.txtTotalAmount));
    }

    @Test
    public void quantityAboveStockIsCutBack() throws Exception {
        Generate_Bill bill = openBill(0);
        // Typing 50 against 38 in stock shows a toast and clamps the field to 38, so the amount
        // becomes 38 × 853.5 = 32433.
        type(bill, R.id.edQty, "50");
        assertEquals("Please Enter Available Qty.", toast());
        assertEquals("38", text(bill.getWindow().getDecorView(), R.id.edQty));
        assertEquals("32433", text(bill.getWindow().getDecorView(), R.id.edAmount));
    }

    @Test
    public void serviceRefusalsShowTheirToasts() throws Exception {
        Generate_Bill bill = openBill(0);
        pick(bill, "supplierlist", 0);
        type(bill, R.id.edQty, "2");
        // another device bills 37 of the 38 left meanwhile
        List<String> other = new ArrayList<>();
        // Saves 37 of product 1 straight through the service, leaving 1 of the 38, so this
        // screen's save of 2 is refused.
        other.add(OB.SetData("Item_ParentId", "11"));
        other.add(OB.SetData("ProductId", "1"));
        other.add(OB.SetData("Quantity", "37"));
        other.add(OB.SetData("BID", "1"));
        // The service's reply to a stored save contains #saved#.
        assertTrue(GetDataFromSVC.GetData("EN", other.toString(), "storeSaveInvoiceLPG").contains("#saved#"));
        click(bill, R.id.laySave);
        waitFor(() -> toast() != null);
        assertEquals("quantity not available please enter different quantity", toast());

        // A quantity of 1 now fits the stock, but the onlyTrans flag makes the service refuse with
        // its auto billing message.
        type(bill, R.id.edQty, "1");
        service.data().put("onlyTrans", "1");
        click(bill, R.id.laySave);
        waitFor(() -> toast().startsWith("Currently auto billing"));
        // Neither refused save adds a bill, so the count stays at the seeded bills plus the one
        // saved above.
        assertEquals(3, service.data().getJSONArray("bills").length());
    }

    /**
     * Builds one Field_Array entry. Eff_a_d "1" adds the field to the total and "0" deducts it,
     * and the name is also used as its tax type.
     */
    private static HashMap<String, String> field(String name, String calcType, String rate, String addOrDeduct) {
        HashMap<String, String> map = new HashMap<>();
        map.put(Generate_Bill.Key_Exp_Name, name);
        map.put(Generate_Bill.Key_Calc_type, calcType);
        map.put(Generate_Bill.Key_Rate, rate);
        map.put(Generate_Bill.Key_Eff_a_d, addOrDeduct);
        map.put(Generate_Bill.Key_TaxType, name);
        return map;
    }

    @Test
    public void addFieldAppliesPercentFixedAndRoundOffInOrder() throws Exception {
        Generate_Bill bill = openBill(0);
        View screen = bill.getWindow().getDecorView();
        bill.Field_Array = new ArrayList<>();
        bill.Field_Array.add(field("Discount", "Percentage", "5", "0"));
        bill.Field_Array.add(field("Freight", "Fixed", "20", "1"));
        bill.Field_Array.add(field("SGST", "Percentage", "2.5", "1"));
        bill.Field_Array.add(field("Round Off", "Round Off", "0", "1"));
        // Percent fields are taken on fTotal: 5% of 1000.4 is 50.02, which is deducted, and 2.5%
        // is 25.01. Then 1000.4 − 50.02 + 20 + 25.01 = 995.39, so Round Off writes -0.39 and the
        // total shows 995.
        bill.fTotal = 1000.4f;
        bill.addField();
        assertEquals("-50.02", text(screen, R.id.edTax1));
        assertEquals("20", text(screen, R.id.edTax2));
        assertEquals("25.01", text(screen, R.id.edTax3));
        assertEquals("-0.39", text(screen, R.id.edTax4));
        assertEquals("995", text(screen, R.id.txtTotalAmount));
        // addField also keeps the field amounts joined by # and the SGST field's amount on its
        // own.
        assertEquals("-50.02#20#25.01#-0.39", bill.strEAmount);
        assertEquals("25.01", bill.strSGST);

        // deductions above the amount fall back to the plain total
        bill.Field_Array.clear();
        // 1000.4 − 2000 would be −999.6. The field still displays -2000, but the total shows
        // 1000.4.
        bill.Field_Array.add(field("Discount", "Fixed", "2000", "0"));
        bill.addField();
        assertEquals("-2000", text(screen, R.id.edTax1));
        assertEquals("1000.4", text(screen, R.id.txtTotalAmount));
    }
}
