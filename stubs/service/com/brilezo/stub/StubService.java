/*
 * Stand-in for the app's web service, which can't be had here. A small HTTP server on 127.0.0.1
 * that answers every call the app makes (POST /svc with the form fields type, name and params;
 * GET /AVer.txt and /com.txt) from the seed data in seed.json beside it, and keeps what the app
 * saves in memory: a bill lowers the stock and gets the next bill number, added accounts are
 * listed, a changed password is the one that signs in, an order gets the next order number. The
 * commission report and the bill and order prints are PDFs made with PDFBox from that data.
 */
package com.brilezo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubService {

    /** The voucher-setup fields the app reads (MySession.Key_Vou_*); absent ones answer "". */
    private static final String[] VOU_KEYS = {"PageSize", "transdetail", "PageName", "DeliveryAccEffectReq",
            "FreightBy", "CenterRequired", "SmsTemplate", "UnloadingReq", "Charge4Name", "Charge3Name", "Charge2Name",
            "Charge1Name", "Delivery", "DeliveryType", "BCCharge", "SAS", "VehicleRequired", "PackagingReq",
            "BillAccountReq", "DiffAccountId2", "DiffAccountId", "ReportFormat", "InvNoReq", "ShortageReq"};

    private final HttpServer server;
    private final JSONObject db;
    private final LocalDate today = LocalDate.now();
    /** The April-March financial year around today; its id is its first year. */
    private final LocalDate fyFrom = LocalDate.of(today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1, 4, 1);
    private final LocalDate fyTo = fyFrom.plusYears(1).minusDays(1);
    private final String fyrid = String.valueOf(fyFrom.getYear());

    public StubService(JSONObject seed, int port) throws IOException, JSONException {
        db = seed;
        for (JSONObject row : rows("allotments")) {
            row.put("Vch_date", today.minusDays(row.getInt("daysAgo")).toString());
        }
        for (JSONObject row : rows("bills")) {
            row.put("Vch_date", today.minusDays(row.getInt("daysAgo")).toString());
            row.put("Fyrid", fyrid);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The seed data shipped beside this class. */
    public static JSONObject seed() throws IOException, JSONException {
        try (InputStream in = StubService.class.getResourceAsStream("/seed.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The service's data as it stands, what the app saved included. */
    public JSONObject data() {
        return db;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String reply;
        try {
            synchronized (this) {
                if (path.equals("/svc") && exchange.getRequestMethod().equals("POST")) {
                    Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    reply = call(form.getOrDefault("type", ""), form.getOrDefault("name", ""), params(form.get("params")));
                } else if (path.equals("/AVer.txt")) {
                    reply = db.get("version").toString();
                } else if (path.equals("/com.txt")) {
                    reply = db.getString("commission");
                } else {
                    code = 404;
                    reply = "not found";
                }
            }
        } catch (Exception e) {
            code = 500;
            reply = e.toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The app's [{"ColumnName":..,"ColumnData":..}, ...] as a map; names trimmed, first one wins. */
    private static Map<String, String> params(String text) throws JSONException {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.trim().isEmpty() || text.trim().equals("null")) {
            return map;
        }
        JSONArray array = new JSONArray(text);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            map.putIfAbsent(item.getString("ColumnName").trim(), item.optString("ColumnData", ""));
        }
        return map;
    }

    private String call(String type, String name, Map<String, String> p) throws Exception {
        switch (name) {
            case "sqlspLoginUser": {
                for (JSONObject user : rows("users")) {
                    if (user.getString("UserName").equals(p.get("UserName")) && user.getString("Password").equals(p.get("Password"))) {
                        return ecount(pick(user, "BID", "UID", "AccountId", "DOAccountName", "FirstName")
                                .put("DOAccountId", user.get("AccountId")).put("AllowUser", "True"));
                    }
                }
                return ecount();
            }
            case "sqlspGetSetupOfCompany":
                if ("fyrmst".equals(p.get("PageName"))) {
                    return ecount(pick(db.getJSONObject("invoice"), "InvoiceId", "InvoiceName")
                            .put("Fyrid", fyrid).put("Fyrfrdt", fyFrom.toString()).put("Fyrtodt", fyTo.toString()));
                }
                return ecount(db.getJSONObject("company"));
            case "sqlspA_VouSetup": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject vou : rows("vouSetup")) {
                    if (same(vou, "BID", p.get("BID"))) {
                        JSONObject row = pick(vou, "Vch_id", "BID");
                        for (String key : VOU_KEYS) {
                            row.put(key, vou.optString(key, ""));
                        }
                        out.add(row);
                    }
                }
                return ecount(out.toArray(new JSONObject[0]));
            }
            case "sqlspChangePassword": {
                int result = 0;
                for (JSONObject user : rows("users")) {
                    if (same(user, "UID", p.get("UID")) && user.getString("Password").equals(p.get("OldPass"))
                            && !p.getOrDefault("NewPass", "").isEmpty()) {
                        user.put("Password", p.get("NewPass"));
                        result = 1;
                    }
                }
                return ecount(new JSONObject().put("Result", result));
            }
            case "sqlspGetOnlyTrans":
                return ecount(new JSONObject().put("OnlyTrans", db.getString("onlyTrans")));
            case "sqlspGetStockList": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject stock : rows("allotments")) {
                    if (same(stock, "DoAccountId", p.get("DoAccountId")) && left(stock) > 0) {
                        out.add(stockRow(stock));
                    }
                }
                return ecount(out.toArray(new JSONObject[0]));
            }
            case "storeGetExpListOnInvoice": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject exp : rows("expenses")) {
                    if (same(exp, "InvoiceId", p.get("InvoiceId"))) {
                        out.add(pick(exp, "UniqId", "Exp_Name", "Rate", "Eff_Type", "Eff_a_d", "Calc_type", "Based",
                                "Based_calc", "TaxType", "AccountId", "SaveColumnName")
                                .put("LRate", "0").put("LDisc", "0").put("LRound", "0").put("BaseId", "0").put("MannualChange", "false"));
                    }
                }
                return ecount(out.toArray(new JSONObject[0]));
            }
            case "sqlspGetQuantityStatus": {
                int result = 0;
                for (JSONObject stock : rows("allotments")) {
                    if (same(stock, "T_id", p.get("T_id")) && same(stock, "ProductId", p.get("ProductId"))) {
                        result = left(stock);
                    }
                }
                return ecount(new JSONObject().put("Result", result));
            }
            case "storeSaveInvoiceLPG":
                return saveBill(p);
            case "sqlspGetInvoiceNO": {
                JSONObject bill = find("bills", "T_id", p.get("Ref"));
                return bill == null ? ecount() : ecount(pick(bill, "Vch_date", "BVch_no"));
            }
            case "sqlspGetInvoiceList":
                return "PDCOM".equals(type) ? commissionPdf(p) : ecount(billRows(p, p.get("DoAccountId")).toArray(new JSONObject[0]));
            case "sqlspGetListOfData": {
                boolean accounts = "accountlist".equals(p.get("PageName"));
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject row : rows(accounts ? "accounts" : "contacts")) {
                    out.add(accounts ? pick(row, "AccountId", "AccountName", "Mobile", "GSTNO")
                            : pick(row, "ContactId", "FullName", "MobilePhone", "GSTNO"));
                }
                return ecount(out.toArray(new JSONObject[0]));
            }
            case "sqlspSaveLPGAccount":
                return addParty("accounts", "AccountId", "AccountName", "Mobile", p);
            case "sqlspSaveLPGSupplier":
                return addParty("contacts", "ContactId", "FullName", "MobilePhone", p);
            case "sqlspGetProductRates": {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject product : rows("products")) {
                    out.add(pick(product, "ProductName", "Sale_rate"));
                }
                return ecount(out.toArray(new JSONObject[0]));
            }
            case "sqlspA_MyQuery": {
                List<JSONObject> out = new ArrayList<>();
                if ("party".equals(p.get("QueryName"))) {
                    for (JSONObject row : rows("accounts")) {
                        out.add(pick(row, "AccountId", "AccountName", "Address", "Mobile", "city", "GSTNO"));
                    }
                } else if ("product".equals(p.get("QueryName"))) {
                    for (JSONObject row : rows("products")) {
                        out.add(pick(row, "ProductId", "ProductName", "Alias", "ProductCode", "Sale_rate", "TaxPer",
                                "AdditionalPer", "Tax_mstid", "TaxGroupId", "unt_id", "ConversionUnit", "ConRatio"));
                    }
                }
                return ecount(out.toArray(new JSONObject[0]));
            }
            case "storeSaveOrder":
                return saveOrder(p);
            case "sqlspA_GetVchNo": {
                JSONObject order = find("orders", "T_id", p.get("T_id"));
                return order == null ? ecount() : ecount(pick(order, "VchNo"));
            }
            case "sqlspGetPrint":
                return printPdf(p);
            default:
                return "error: no call " + name;
        }
    }

    private JSONObject stockRow(JSONObject stock) throws JSONException {
        JSONObject product = find("products", "ProductId", stock.getString("ProductId"));
        double rate = stock.getDouble("Rate");
        double tax = round2(rate * product.getDouble("TaxPer") / 100);
        double addTax = round2(rate * product.getDouble("AdditionalPer") / 100);
        JSONObject invoice = db.getJSONObject("invoice");
        return pick(stock, "T_id", "Vch_date", "BVch_no", "Vch_no", "Rate", "Uniq_ID", "ProductId")
                .put("AccountId", db.get("cashAccountId")).put("BroAccountId", stock.get("DoAccountId"))
                .put("ProductName", product.get("ProductName")).put("DOMNONDOM", product.get("DOMNONDOM"))
                .put("Quantity", left(stock)).put("TaxPer", product.get("TaxPer")).put("AdditionalPer", product.get("AdditionalPer"))
                .put("IGST", 0).put("Tax_mstid", product.get("Tax_mstid")).put("TaxGroupId", product.get("TaxGroupId"))
                .put("TaxableRate", rate).put("SalePrchAccountId", 200).put("ItemAccountId", 200).put("TaxAccountId", 201)
                .put("AddTaxAccountId", 0).put("TaxAmount", tax).put("AddTaxAmount", addTax)
                .put("InvoiceId", invoice.get("InvoiceId")).put("InvoiceName", invoice.get("InvoiceName"))
                .put("SalePrchAccountIdList", 200).put("ProductTotalAmountList", round2(rate + tax + addTax))
                .put("ITMTaxableAmount", rate).put("CurrentDate", today.toString());
    }

    /** What is left of an allotment: its quantity less every bill made from it. */
    private int left(JSONObject stock) throws JSONException {
        int left = stock.getInt("Quantity");
        for (JSONObject bill : rows("bills")) {
            if (same(bill, "Item_ParentId", stock.getString("Uniq_ID"))) {
                left -= bill.getInt("Quantity");
            }
        }
        return left;
    }

    private String saveBill(Map<String, String> p) throws JSONException {
        JSONObject stock = find("allotments", "Uniq_ID", p.get("Item_ParentId"));
        int qty = toInt(p.get("Quantity"));
        if (stock == null || !same(stock, "ProductId", p.get("ProductId")) || qty <= 0 || qty > left(stock)) {
            return "error: quantity not available";
        }
        JSONObject bill = new JSONObject();
        for (String key : new String[]{"Item_ParentId", "ProductId", "Rate", "Amount", "TotalAmount", "Vch_date", "AccountId",
                "SupContactId", "Tr_type", "Book_code", "BroAccountId", "BID", "Fyrid", "UID", "Exp_Name", "EAmount", "Narration"}) {
            bill.put(key, p.getOrDefault(key, ""));
        }
        int vchNo = 1 + max("bills", "Vch_no", "Fyrid", p.get("Fyrid"));
        bill.put("T_id", 1 + Math.max(7000, max("bills", "T_id", null, null))).put("Quantity", qty)
                .put("Vch_no", vchNo).put("BVch_no", String.valueOf(vchNo));
        db.getJSONArray("bills").put(bill);
        return bill.get("T_id") + "#saved#";
    }

    /** The dealer's bills in the date range (yyyy-MM-dd, both days included), oldest first. */
    private List<JSONObject> billRows(Map<String, String> p, String dealer) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject bill : rows("bills")) {
            String date = bill.getString("Vch_date");
            if (same(bill, "BroAccountId", dealer) && same(bill, "BID", p.get("BID"))
                    && date.compareTo(p.getOrDefault("StartDate", "")) >= 0 && date.compareTo(p.getOrDefault("EndDate", "")) <= 0) {
                JSONObject product = find("products", "ProductId", bill.getString("ProductId"));
                out.add(pick(bill, "T_id", "Vch_date", "AccountId", "BVch_no", "Vch_no", "TotalAmount", "Quantity", "Rate", "BroAccountId")
                        .put("ProductName", product.get("ProductName")).put("DOMNONDOM", product.get("DOMNONDOM")));
            }
        }
        out.sort((a, b) -> a.optString("Vch_date").compareTo(b.optString("Vch_date")));
        return out;
    }

    private String commissionPdf(Map<String, String> p) throws Exception {
        List<JSONObject> bills = billRows(p, p.get("AccountId"));
        if (bills.isEmpty()) {
            return "[]";
        }
        List<String> lines = new ArrayList<>();
        lines.add(db.getJSONObject("company").getString("CompanyName") + " - DO Commission");
        lines.add("Dealer: " + dealerName(p.get("AccountId")) + "   From " + p.get("StartDate") + " To " + p.get("EndDate"));
        lines.add("");
        double total = 0;
        for (JSONObject bill : bills) {
            JSONObject product = find("products", "ProductId", find("bills", "T_id", bill.getString("T_id")).getString("ProductId"));
            double commission = round2(bill.getInt("Quantity") * product.getDouble("Commission"));
            total += commission;
            lines.add(bill.getString("Vch_date") + "  Bill " + bill.getString("BVch_no") + "  " + bill.getString("ProductName")
                    + "  Qty " + bill.getString("Quantity") + "  Amount " + bill.getString("TotalAmount") + "  Commission " + commission);
        }
        lines.add("");
        lines.add("Total Commission: Rs. " + round2(total));
        return pdf("DoCommission", lines);
    }

    private String printPdf(Map<String, String> p) throws Exception {
        List<String> lines = new ArrayList<>();
        lines.add(db.getJSONObject("company").getString("CompanyName"));
        if ("invoice".equals(p.get("PageName"))) {
            JSONObject bill = find("bills", "T_id", p.get("Id"));
            if (bill == null) {
                return "[]";
            }
            JSONObject product = find("products", "ProductId", bill.getString("ProductId"));
            lines.add(db.getJSONObject("invoice").getString("InvoiceName") + "   Bill No. " + bill.getString("BVch_no")
                    + "   Date " + bill.getString("Vch_date"));
            lines.add("Customer: " + partyName(bill));
            lines.add(product.getString("DOMNONDOM") + " " + product.getString("ProductName") + "  Qty " + bill.getString("Quantity")
                    + " x Rate " + bill.getString("Rate") + " = " + bill.getString("Amount"));
            String[] names = bill.optString("Exp_Name").split("#", -1);
            String[] amounts = bill.optString("EAmount").split("#", -1);
            for (int i = 0; i < names.length && i < amounts.length; i++) {
                if (!names[i].isEmpty()) {
                    lines.add(names[i] + ": " + amounts[i]);
                }
            }
            lines.add("Total: Rs. " + bill.getString("TotalAmount"));
        } else if ("salesorder".equals(p.get("PageName"))) {
            JSONObject order = find("orders", "T_id", p.get("Id"));
            if (order == null) {
                return "[]";
            }
            lines.add("Sales Order No. " + order.getString("VchNo") + "   Date " + order.getString("Vch_date"));
            lines.add("Customer: " + find("accounts", "AccountId", order.getString("AccountId")).getString("AccountName"));
            JSONArray items = order.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                lines.add(find("products", "ProductId", item.getString("ProductId")).getString("ProductName") + "  Qty "
                        + item.getString("Quantity") + " x Rate " + item.getString("Rate") + " = " + item.getString("Amount"));
            }
            lines.add("Total Qty: " + order.getString("TotalQty") + "   Total: Rs. " + order.getString("TotalAmount")
                    + "   Narration: " + order.optString("Narration"));
        } else {
            return "[]";
        }
        return pdf(p.get("PageName"), lines);
    }

    private String partyName(JSONObject bill) throws JSONException {
        JSONObject contact = find("contacts", "ContactId", bill.optString("SupContactId"));
        if ("Cash".equals(bill.optString("Tr_type")) && contact != null) {
            return contact.getString("FullName");
        }
        JSONObject account = find("accounts", "AccountId", bill.optString("AccountId"));
        return account == null ? "Cash" : account.getString("AccountName") + "  GST No. " + account.getString("GSTNO");
    }

    private String dealerName(String accountId) throws JSONException {
        for (JSONObject user : rows("users")) {
            if (same(user, "AccountId", accountId)) {
                return user.getString("DOAccountName");
            }
        }
        return "";
    }

    /** Adds an account or contact; a name already there (any case) answers Result -1. */
    private String addParty(String table, String idKey, String nameKey, String mobileKey, Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("AccountName", "");
        for (JSONObject row : rows(table)) {
            if (row.getString(nameKey).equalsIgnoreCase(name)) {
                return ecount(new JSONObject().put("Result", -1));
            }
        }
        if (name.isEmpty()) {
            return ecount(new JSONObject().put("Result", 0));
        }
        int id = 1 + max(table, idKey, null, null);
        String address = (p.getOrDefault("Address", "") + " " + p.getOrDefault("Address2", "")).trim();
        db.getJSONArray(table).put(new JSONObject().put(idKey, id).put(nameKey, name).put(mobileKey, p.getOrDefault("Mobile", ""))
                .put("GSTNO", p.getOrDefault("GSTNO", "")).put("Address", address).put("city", ""));
        return ecount(new JSONObject().put("Result", id));
    }

    private String saveOrder(Map<String, String> p) throws JSONException {
        String[] products = p.getOrDefault("ProductId", "").split("#", -1);
        String[] quantities = p.getOrDefault("Quantity", "").split("#", -1);
        String[] rates = p.getOrDefault("Rate", "").split("#", -1);
        String[] amounts = p.getOrDefault("Amount", "").split("#", -1);
        if (find("accounts", "AccountId", p.get("AccountId")) == null || quantities.length != products.length
                || rates.length != products.length || amounts.length != products.length) {
            return "error: order not valid";
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < products.length; i++) {
            if (find("products", "ProductId", products[i]) == null) {
                return "error: no product " + products[i];
            }
            items.put(new JSONObject().put("ProductId", products[i]).put("Quantity", quantities[i])
                    .put("Rate", rates[i]).put("Amount", amounts[i]));
        }
        JSONObject order = new JSONObject().put("T_id", 1 + Math.max(9000, max("orders", "T_id", null, null)))
                .put("VchNo", 1 + max("orders", "VchNo", "Fyrid", p.get("Fyrid")))
                .put("Fyrid", p.getOrDefault("Fyrid", "")).put("BID", p.getOrDefault("BID", "")).put("Vch_id", p.getOrDefault("Vch_id", ""))
                .put("Vch_date", p.getOrDefault("Vch_date", "")).put("AccountId", p.get("AccountId"))
                .put("Narration", p.getOrDefault("Narration", "")).put("TotalQty", p.getOrDefault("TotalQty", ""))
                .put("TotalAmount", p.getOrDefault("TotalAmount", "")).put("items", items);
        db.getJSONArray("orders").put(order);
        return order.get("T_id") + "#saved#";
    }

    /** The lines on A4 pages, 45 a page, as the app's reply: [{"ColumnName":..,"ColumnData":base64}]. */
    private static String pdf(String title, List<String> lines) throws IOException, JSONException {
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int start = 0; start < lines.size(); start += 45) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(font, 11);
                    text.setLeading(16);
                    text.newLineAtOffset(40, 800);
                    for (int i = start; i < Math.min(lines.size(), start + 45); i++) {
                        text.showText(lines.get(i));
                        text.newLine();
                    }
                    text.endText();
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return new JSONArray().put(new JSONObject().put("ColumnName", title)
                    .put("ColumnData", Base64.getEncoder().encodeToString(out.toByteArray()))).toString();
        }
    }

    private List<JSONObject> rows(String table) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = db.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        for (JSONObject row : rows(table)) {
            if (same(row, key, value)) {
                return row;
            }
        }
        return null;
    }

    /** The largest whole number under key, over the rows whose filterKey is filterValue (all rows without one). */
    private int max(String table, String key, String filterKey, String filterValue) throws JSONException {
        int max = 0;
        for (JSONObject row : rows(table)) {
            if (filterKey == null || same(row, filterKey, filterValue)) {
                max = Math.max(max, toInt(row.optString(key)));
            }
        }
        return max;
    }

    /** A field equals a request value; numbers compare as numbers, so "13" matches 13. */
    private static boolean same(JSONObject row, String key, String value) {
        String own = row.optString(key, null);
        if (own == null || value == null) {
            return false;
        }
        try {
            return Double.parseDouble(own) == Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return own.equals(value);
        }
    }

    private static int toInt(String text) {
        try {
            return (int) Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, row.get(key));
        }
        return out;
    }

    private static String ecount(JSONObject... rows) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(row);
        }
        return new JSONObject().put("ECOUNT", array).toString();
    }
}
