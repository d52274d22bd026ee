/*
 * Tests the sales order page together with its customer and product pickers. pick takes the intent
 * the page started, runs that picker, filters it by a search, taps the first row and delivers the
 * result back by hand. addItem fills the item dialog through the same picker and waits for the
 * item list to grow by one. The tests cover saving and order numbering, preview printing, date and
 * field checks, and how the pickers combine their cached list with a fresh one from the service,
 * including failed and restarted loads.
 */
package com.brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.utils.ConvertDate;
import com.utils.MySession;
import com.utils.URLString;

import java.io.File;
import java.time.LocalDate;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OrderPageTest extends AppTest {

    private Order_Page openOrder() throws Exception {
        signInToDashboard();
        return start(Order_Page.class);
    }

    /** Opens the picker the page started, searches it, taps its first row and hands the result back. */
    private static void pick(Order_Page page, Class<? extends Activity> pickerClass, String search) throws Exception {
        // The picker is started from the page's own intent, and its result is handed back with
        // receiveResult, because Robolectric does not route it.
        Intent intent = nextStarted(page);
        Activity picker = startFrom(pickerClass, intent).get();
        ListView list = picker.findViewById(R.id.listView);
        // More than one row means the full list has loaded, so the search that follows filters
        // real data rather than an empty adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        type(picker, R.id.edSearch, search);
        // Waits for the filtered list to settle at one row before row 0 is tapped.
        waitForRows(list, 1);
        list.performItemClick(row(list, 0), 0, 0);
        shadowOf(page).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void pickCustomer(Order_Page page, String search) throws Exception {
        click(page, R.id.layAccountName);
        pick(page, Clients_List.class, search);
    }

    private static Dialog itemDialog(Order_Page page) {
        click(page, R.id.layAddItems);
        return ShadowDialog.getLatestDialog();
    }

    private static void addItem(Order_Page page, String product, String qty) throws Exception {
        ListView items = page.findViewById(R.id.listViewItem);
        // A list with no adapter yet counts as zero rows.
        int before = items.getAdapter() == null ? 0 : items.getAdapter().getCount();
        Dialog dialog = itemDialog(page);
        tap(dialog.findViewById(R.id.layProductName));
        pick(page, Product_List.class, product);
        ((EditText) dialog.findViewById(R.id.edQty)).setText(qty);
        tap(dialog.findViewById(R.id.layAdd));
        // Adding is done once the item list has one row more than before.
        waitForRows(items, before + 1);
    }

    @Test
    public void orderIsSavedWithItsNumberThenExitOpensAFreshOne() throws Exception {
        Order_Page page = openOrder();
        View screen = page.getWindow().getDecorView();
        assertEquals(ConvertDate.getCurrendDate(), text(screen, R.id.txtDate));

        pickCustomer(page, "patel");
        assertEquals("PATEL HOTEL", text(screen, R.id.txtAccountName));
        assertEquals("GSTNo.: 24AAACP1234F1Z5,  Mobile: 9876543210", text(screen, R.id.txtGst));
        assertEquals("Station Road, Ahmedabad", text(screen, R.id.txtAddress));

        Dialog dialog = itemDialog(page);
        tap(dialog.findViewById(R.id.layProductName));
        pick(page, Product_List.class, "5 kg");
        assertEquals("5 Kg Cylinder", text(dialog.getWindow().getDecorView(), R.id.txtProductName));
        // The product's rate fills in, and the amount updates as the quantity is typed: 318 × 3 =
        // 954.
        assertEquals("318", text(dialog.getWindow().getDecorView(), R.id.edRate));
        ((EditText) dialog.findViewById(R.id.edQty)).setText("3");
        assertEquals("Amount: 954", text(dialog.getWindow().getDecorView(), R.id.txtAmountD));
        tap(dialog.findViewById(R.id.layAdd));
        ListView items = page.findViewById(R.id.listViewItem);
        waitForRows(items, 1);

        addItem(page, "19 kg", "1");
        addItem(page, "14.2", "2");
        // The quantities 3 + 1 + 2 make 6. Deleting row 1, the 19 kg line, leaves 5.
        assertEquals("6", text(screen, R.id.txtQtyTT));
        tap(row(items, 1).findViewById(R.id.imgDelete));
        waitForRows(items, 2);
        waitFor(() -> text(screen, R.id.txtQtyTT).equals("5"));

        click(page, R.id.laySave);
        waitFor(() -> shown(Order_Page.SavedDialog.class) != null);
        Dialog saved = shown(Order_Page.SavedDialog.class);
        // The order number arrives after the dialog opens, so the test waits for the title to read
        // 1.
        waitFor(() -> text(saved.getWindow().getDecorView(), R.id.txtDTitle).equals("1"));

        JSONObject order = service.data().getJSONArray("orders").getJSONObject(0);
        assertEquals("301", order.getString("AccountId"));
        assertEquals("5", order.getString("TotalQty"));
        // The stored total is 954 + 1707 (2 × 853.5) = 2661, and the date is in ISO year-month-day
        // form.
        assertEquals("2661", order.getString("TotalAmount"));
        assertEquals(LocalDate.now().toString(), order.getString("Vch_date"));
        JSONArray lines = order.getJSONArray("items");
        assertEquals(2, lines.length());
        // Lines keep the order in which they were added: the 5 kg product with id 2 first, then
        // the 14.2 kg product with id 1.
        assertEquals("2", lines.getJSONObject(0).getString("ProductId"));
        assertEquals("954", lines.getJSONObject(0).getString("Amount"));
        assertEquals("1", lines.getJSONObject(1).getString("ProductId"));
        assertEquals("853.5", lines.getJSONObject(1).getString("Rate"));
        assertEquals("1707", lines.getJSONObject(1).getString("Amount"));

        // Exit starts a fresh order page and finishes this one.
        tap(saved.findViewById(R.id.layExit));
        assertEquals(Order_Page.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void saveAndPreviewShowsTheOrdersPdf() throws Exception {
        Order_Page page = openOrder();
        pickCustomer(page, "shah");
        addItem(page, "19 kg", "4");
        click(page, R.id.laySavePreview);
        // Save and Preview opens PrintView_Activity and passes the saved order's id, the page name
        // and a voucher id through TempData.
        Intent preview = nextStarted(page);
        assertEquals(PrintView_Activity.class.getName(), preview.getComponent().getClassName());
        String orderId = service.data().getJSONArray("orders").getJSONObject(0).getString("T_id");
        assertEquals(orderId, TempData.sPrintID);
        assertEquals("salesorder", TempData.sPrintPageName);
        assertEquals("16", TempData.sPrintVchID);

        PrintView_Activity print = startFrom(PrintView_Activity.class, preview).get();
        waitForRows(print.findViewById(R.id.listView), 1);
        File pdf = new File(print.filePath);
        assertTrue(pdf.exists());
        assertEquals(URLString.getPrintPath(RuntimeEnvironment.getApplication()), pdf.getParent());
        // The month-year selector is hidden when a single order is printed.
        assertEquals(View.GONE, print.findViewById(R.id.layMonthYear).getVisibility());
    }

    private static void pickDate(Order_Page page, LocalDate date) {
        click(page, R.id.layDate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // LocalDate months run from 1 to 12 while DatePicker's start at 0, hence the minus one.
        datePicker(dialog.getWindow().getDecorView()).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void dateCustomerAndItemsAreChecked() throws Exception {
        Order_Page page = openOrder();
        View screen = page.getWindow().getDecorView();
        LocalDate yearStart = LocalDate.parse(MySession.getFyrfrdt(RuntimeEnvironment.getApplication()));
        // A day before the financial year starts is refused and the date stays at today; the start
        // day itself is accepted.
        pickDate(page, yearStart.minusDays(1));
        assertEquals("Please Select Valid Date", toast());
        assertEquals(ConvertDate.getCurrendDate(), text(screen, R.id.txtDate));
        pickDate(page, yearStart);
        assertEquals(ConvertDate.getDateToDMY(java.sql.Date.valueOf(yearStart)), text(screen, R.id.txtDate));

        // Save checks the customer first and then that at least one item exists.
        click(page, R.id.laySave);
        assertEquals("Please select Customer Account", toast());
        pickCustomer(page, "patel");
        click(page, R.id.laySave);
        assertEquals("Please add at least one item.", toast());

        Dialog dialog = itemDialog(page);
        // In the item dialog the product is checked first, then the quantity as a field error,
        // then a blank rate as a toast; the dialog stays open after each failure.
        tap(dialog.findViewById(R.id.layAdd));
        assertEquals("Please Select Product", toast());
        tap(dialog.findViewById(R.id.layProductName));
        pick(page, Product_List.class, "19");
        tap(dialog.findViewById(R.id.layAdd));
        assertEquals("Please Enter Quantity", ((EditText) dialog.findViewById(R.id.edQty)).getError().toString());
        ((EditText) dialog.findViewById(R.id.edQty)).setText("1");
        ((EditText) dialog.findViewById(R.id.edRate)).setText("");
        tap(dialog.findViewById(R.id.layAdd));
        assertEquals("No rate found in product", toast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pickersShowTheCacheThenSearchTheFreshList() throws Exception {
        signInToDashboard();
        // Caches a single client so that the first rows shown can be told apart from the service's
        // list.
        MySession.setClientsList(RuntimeEnvironment.getApplication(), "{\"ECOUNT\":[{\"AccountId\":\"9\",\"AccountName\":\"CACHED CLIENT\","
                + "\"Address\":\"\",\"Mobile\":\"\",\"city\":\"\",\"GSTNO\":\"\"}]}");
        Clients_List clients;
        synchronized (service) {
            // the refresh waits on the service until the cached list has shown
            clients = start(Clients_List.class);
            waitForRows(clients.findViewById(R.id.listView), 1);
            assertEquals("CACHED CLIENT", text(row(clients.findViewById(R.id.listView), 0), R.id.txt1));
        }
        ListView list = clients.findViewById(R.id.listView);
        // Once the lock is released, the refresh writes the fresh list into the session; waiting
        // for it makes the search filter fresh data.
        waitFor(() -> MySession.getClientsList(RuntimeEnvironment.getApplication()).contains("SHAH CATERERS"));
        type(clients, R.id.edSearch, "caterers");
        // The search matches a single client, whose second text joins the mobile number and the
        // city.
        waitFor(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.txt1).equals("SHAH CATERERS"));
        assertEquals("9825012345 Ahmedabad", text(row(list, 0), R.id.txt2));

        Product_List products = start(Product_List.class);
        ListView productRows = products.findViewById(R.id.listView);
        waitForRows(productRows, 3);
        // The product refresh also lands in the session cache.
        assertTrue(MySession.getProductList(RuntimeEnvironment.getApplication()).contains("COM19"));
        type(products, R.id.edSearch, "KG CYL");
        // All three products still match KG CYL, so the search ignores case; 14.2 narrows the list
        // to one.
        waitForRows(productRows, 3);
        type(products, R.id.edSearch, "14.2");
        waitForRows(productRows, 1);
    }

    @Test
    public void pickersReturnTheRowOnScreenWhileASearchRuns() throws Exception {
        signInToDashboard();
        Clients_List clients = startWithRows(Clients_List.class, 2);
        ListView list = clients.findViewById(R.id.listView);
        // The tap comes before the filter has applied, so row 0 is still the first unfiltered
        // client, and that row, not the first search match, is returned.
        type(clients, R.id.edSearch, "caterers");
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("PATEL HOTEL", shadowOf(clients).getResultIntent().getStringExtra(Clients_List.Key_AccountName));

        Product_List products = startWithRows(Product_List.class, 3);
        ListView productRows = products.findViewById(R.id.listView);
        type(products, R.id.edSearch, "19");
        productRows.performItemClick(row(productRows, 0), 0, 0);
        // Products behave the same way: the row on screen, 14.2 Kg Cylinder, is returned even
        // though 19 was typed.
        assertEquals("14.2 Kg Cylinder", shadowOf(products).getResultIntent().getStringExtra(Product_List.Key_ProductName));
    }

    @Test
    public void pickersKeepTheirCacheWhenTheRefreshFails() throws Exception {
        signInToDashboard();
        startWithRows(Clients_List.class, 2);
        startWithRows(Product_List.class, 3);
        // With the service down, the next pickers must fall back on the lists cached by these
        // first loads.
        service.stop();

        Clients_List clients = start(Clients_List.class);
        // Waiting for the failed refresh to finish makes the search run after it, and the search
        // must still find the cached rows.
        waitFor(() -> ((AsyncTask<?, ?, ?>) clients.dataAsync).getStatus() == AsyncTask.Status.FINISHED);
        type(clients, R.id.edSearch, "patel");
        waitForRows(clients.findViewById(R.id.listView), 1);

        Product_List products = start(Product_List.class);
        waitFor(() -> ((AsyncTask<?, ?, ?>) products.dataAsync).getStatus() == AsyncTask.Status.FINISHED);
        type(products, R.id.edSearch, "19");
        waitForRows(products.findViewById(R.id.listView), 1);
    }

    @Test
    public void clientsRestartedDuringTheFirstLoadLeaveNoDialogOpen() throws Exception {
        signInToDashboard();
        ActivityController<Clients_List> controller;
        synchronized (service) {
            // both loads wait on the service: the first is cancelled by the restart's onStart
            controller = Robolectric.buildActivity(Clients_List.class).setup();
            // A stop and restart inside the lock puts a second load in flight while the first is
            // still blocked.
            controller.pause().stop().restart().resume();
        }
        waitForRows(controller.get().findViewById(R.id.listView), 2);
        // No dialog from either load may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
