/*
 * Builds and saves a one-item sales invoice for the stock entry held in TempData.stockListMap.
 * onCreate binds the views, forces B2C mode with Cash selected, and calls setData. setData fills
 * the header, runs calculation and starts DataAsync, which loads the invoice's expense rows into
 * Field_Array. calculation turns quantity times rate into fTotal, and addField walks Field_Array
 * to show each tax or round-off amount and the rounded total, leaving joined texts in strEAmount,
 * strSGST, strCGST and strRoundOff for the save. The two save buttons check the chosen party and
 * the quantity, then SaveAsync checks stock and a transaction block, posts the invoice, looks up
 * its number, and either opens PrintBill or shows SavedDialog, closing the screen on success
 * either way.
 */
package com.brilezo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;
import com.utils.URLString;
import com.utils.WriteLogs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Generate_Bill extends AppCompatActivity {
    TextView txtContact, txtGST, txtGSTNo, txtDate, txtItem, txtTotalQty, txtRate, txtTotalAmount;
    /**
     * The seven txtTaxN/edTaxN pairs inside layTaxN are fixed slots: addField fills slot N from
     * the N-th row of Field_Array, so an invoice with more than seven expense rows still counts
     * the extra rows in the totals but shows none of them.
     */
    TextView txtTax1, txtTax2, txtTax3, txtTax4, txtTax5, txtTax6, txtTax7;
    TextView edTax1, edTax2, edTax3, edTax4, edTax5, edTax6, edTax7;
    Spinner sprCashDebit;
    EditText edQty, edAmount, edNotes;
    LinearLayout laySave, laySavePrint;
    LinearLayout layTax1, layTax2, layTax3, layTax4, layTax5, layTax6, layTax7;

    /**
     * True when the bill is B2B, which is paired with Debit and a party that has a GST number;
     * false for B2C, paired with Cash and a party without one. onCreate ends by setting it false,
     * so the screen opens in B2C mode whatever this initial value is.
     */
    boolean isB2B = true;
    /**
     * Holds the spinner's current text, "Cash" or "Debit". It stays empty until the spinner
     * reports a selection, and while it is empty the contact picker does nothing and the save adds
     * neither SupContactId nor AccountId.
     */
    String strCashDebit = "";
    /**
     * The chosen party, filled by onActivityResult and cleared whenever the mode switch or the
     * spinner changes. An empty strAID is what the save buttons test to refuse saving without a
     * party.
     */
    String strAID = "";
    String strAName = "";
    String strMobile = "";
    String strGSTNo = "";
    SavedDialog savedDialog;
    /**
     * One map per expense or tax row of the invoice, keyed by the Key_ constants below, in the
     * order the reply listed them. DataAsync replaces the list, and addField and SaveAsync both
     * read it in that same order.
     */
    ArrayList<HashMap<String, String>> Field_Array = new ArrayList<>();
    /**
     * Each constant is both the JSON field name read in DataAsync and the key in a Field_Array
     * map. Key_ExpAccountId reads the field "AccountId", and Key_EAmount and Key_TaxAmt are set to
     * "0" locally instead of being read.
     */
    public static String Key_UniqId = "UniqId";
    public static String Key_Exp_Name = "Exp_Name";
    public static String Key_Rate = "Rate";
    public static String Key_Eff_Type = "Eff_Type";
    public static String Key_Eff_a_d = "Eff_a_d";
    public static String Key_Calc_type = "Calc_type";
    public static String Key_Based = "Based";
    public static String Key_Based_calc = "Based_calc";
    public static String Key_ExpAccountId = "AccountId";
    public static String Key_EAmount = "EAmount";
    public static String Key_ERate = "ERate";
    public static String Key_LRate = "LRate";
    public static String Key_LDisc = "LDisc";
    public static String Key_LRound = "LRound";
    public static String Key_BaseId = "BaseId";
    public static String Key_ExpSaveColumnName = "SaveColumnName";
    public static String Key_MannualChange = "MannualChange";
    public static String Key_TaxType = "TaxType";
    public static String Key_TaxAmt = "TaxAmt";

    /**
     * Quantity times rate, rounded to two decimals and set by calculation; addField bases
     * percentage rows and its fallback total on it.
     */
    float fTotal = 0;
    /**
     * These always point at the most recently created task, so onDestroy can cancel it. The
     * instances made in onCreate are never executed, because callData and callSave replace them
     * before starting.
     */
    DataAsync dataAsync;
    SaveAsync saveAsync;

    /**
     * Shared by both picker launches in layContact's listener; onActivityResult only accepts
     * results carrying this code.
     */
    int RequestCodeAccount = 1;
    RelativeLayout layContact, layC2DDisable, layTaxInvoceDisable;
    ImageView imgSwitch;

    /**
     * Results of the last addField pass, read by SaveAsync. strRoundOff is the text of the last
     * round-off row, strSGST and strCGST are the texts of the last rows typed SGST and CGST, and
     * strEAmount is every row's amount joined with '#'.
     */
    String strRoundOff = "";
    String strSGST = "";
    String strCGST = "";
    String strEAmount = "";

    /**
     * Set by whichever save button was pressed and read when the save finishes, to choose between
     * PrintBill and the saved dialog.
     */
    boolean isSaveAndPrint = false;
    ArrayList<String> CashDebit_Array = new ArrayList<>();
    /**
     * Set by SaveAsync from the only-trans lookup; while it is true the invoice is not posted and
     * onPostExecute reports the block.
     */
    boolean isOnlyTrans = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generate__bill);

        imgSwitch = findViewById(R.id.imgSwitch);
        layContact = findViewById(R.id.layContact);
        layC2DDisable = findViewById(R.id.layC2DDisable);
        layTaxInvoceDisable = findViewById(R.id.layTaxInvoceDisable);
        txtContact = findViewById(R.id.txtContact);
        txtGST = findViewById(R.id.txtGST);
        txtGSTNo = findViewById(R.id.txtGSTNo);
        txtDate = findViewById(R.id.txtDate);
        txtItem = findViewById(R.id.txtItem);
        txtTotalQty = findViewById(R.id.txtTotalQty);
        txtRate = findViewById(R.id.txtRate);
        sprCashDebit = findViewById(R.id.sprCashDebit);
        edQty = findViewById(R.id.edQty);
        edAmount = findViewById(R.id.edAmount);
        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        edNotes = findViewById(R.id.edNotes);
        laySave = findViewById(R.id.laySave);
        laySavePrint = findViewById(R.id.laySavePrint);

        layTax1 = findViewById(R.id.layTax1);
        txtTax1 = findViewById(R.id.txtTax1);
        edTax1 = findViewById(R.id.edTax1);

        layTax2 = findViewById(R.id.layTax2);
        txtTax2 = findViewById(R.id.txtTax2);
        edTax2 = findViewById(R.id.edTax2);

        layTax3 = findViewById(R.id.layTax3);
        txtTax3 = findViewById(R.id.txtTax3);
        edTax3 = findViewById(R.id.edTax3);

        layTax4 = findViewById(R.id.layTax4);
        txtTax4 = findViewById(R.id.txtTax4);
        edTax4 = findViewById(R.id.edTax4);

        layTax5 = findViewById(R.id.layTax5);
        txtTax5 = findViewById(R.id.txtTax5);
        edTax5 = findViewById(R.id.edTax5);

        layTax6 = findViewById(R.id.layTax6);
        txtTax6 = findViewById(R.id.txtTax6);
        edTax6 = findViewById(R.id.edTax6);

        layTax7 = findViewById(R.id.layTax7);
        txtTax7 = findViewById(R.id.txtTax7);
        edTax7 = findViewById(R.id.edTax7);

        // All tax slots start hidden; addField shows only as many slots as there are expense rows,
        // and nothing in this class hides them again.
        layTax1.setVisibility(View.GONE);
        layTax2.setVisibility(View.GONE);
        layTax3.setVisibility(View.GONE);
        layTax4.setVisibility(View.GONE);
        layTax5.setVisibility(View.GONE);
        layTax6.setVisibility(View.GONE);
        layTax7.setVisibility(View.GONE);

        // Placeholder tasks, so that onDestroy and the cancel checks in callData and callSave find
        // an object before the first real run.
        dataAsync = new DataAsync();
        saveAsync = new SaveAsync();

        try {
            // Index 0 is Cash and index 1 is Debit. setTypeSwitch selects by these positions, so
            // reordering the list would swap the B2B/B2C pairing.
            CashDebit_Array.add("Cash");
            CashDebit_Array.add("Debit");

            ArrayAdapter<String> row_Adapter = new ArrayAdapter<>(Generate_Bill.this, R.layout.spinner_text, CashDebit_Array);

            row_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sprCashDebit.setAdapter(row_Adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
        imgSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching mode drops the chosen party, since a party picked under one mode would
                // fail the other mode's GST rule.
                strAID = "";
                strAName = "";
                strMobile = "";
                strGSTNo = "";
                if (isB2B) {
                    isB2B = false;
                    imgSwitch.setImageResource(R.drawable.b2c_icon);
                } else {
                    isB2B = true;
                    imgSwitch.setImageResource(R.drawable.b2b_icon);
                }
                // Moves the spinner to Debit for B2B or to Cash for B2C; the spinner's listener
                // then clears the party again and relabels the picker.
                setTypeSwitch();
            }
        });
        // The empty listeners make these overlays clickable, so while visible they take taps meant
        // for the views beneath them; both are hidden just below.
        layC2DDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        layTaxInvoceDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        layTaxInvoceDisable.setVisibility(View.GONE);
        layC2DDisable.setVisibility(View.GONE);

        sprCashDebit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner can also be changed by hand. That path updates only strCashDebit and
                // the picker label, not isB2B.
                strCashDebit = CashDebit_Array.get(i);
                setTypeCashDebit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        edQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Caps the typed quantity at the stock quantity. For example, with 5 in stock,
                // typing 8 shows a toast and sets the text to "5"; that setText re-enters this
                // method, which now passes and recalculates, and the outer call then recalculates
                // again. An unparseable stock quantity counts as 0, so any positive entry is reset
                // to "0". An empty or non-integer entry counts as 0 and is left as typed.
                int QtyAvailable = 0;
                int iQty = 0;
                try {
                    QtyAvailable = Integer.parseInt(TempData.stockListMap.get(StockList.Key_Quantity));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    iQty = Integer.parseInt(edQty.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (iQty > QtyAvailable) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Available Qty.", 1);
                    edQty.setText("" + QtyAvailable);
                }
                calculation();
            }
        });
        layContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches open AcountList, passing a title under "T" and a list name under
                // "Q", and the pick returns through onActivityResult with RequestCodeAccount.
                // While strCashDebit is still empty, neither branch runs.
                if (strCashDebit.equals("Cash")) {
                    Intent intent = new Intent(Generate_Bill.this, AcountList.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("T", "Supplier/Contact");
                    bundle.putString("Q", "supplierlist");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, RequestCodeAccount);
                } else if (strCashDebit.equals("Debit")) {
                    Intent intent = new Intent(Generate_Bill.this, AcountList.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("T", "Account");
                    bundle.putString("Q", "accountlist");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, RequestCodeAccount);
                }
            }
        });
        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // B2B needs a party with a GST number and B2C needs a party without one. Only then
                // is the quantity checked, and it must parse as an integer above zero. The stock
                // and transaction checks happen later, in SaveAsync.
                boolean isValid = false;
                // Cleared here, so a plain save after an earlier save-and-print attempt shows the
                // dialog instead of printing.
                isSaveAndPrint = false;
                if (!strAID.equals("")) {
                    if (isB2B) {
                        if (!strGSTNo.equals("")) {
                            isValid = true;
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "GST Number Not Available.", 1);
                        }
                    } else {
                        if (!strGSTNo.equals("")) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Account Should be B2B.", 1);
                        } else {
                            isValid = true;
                        }
                    }
                    if (isValid) {
                        int iQty = 0;
                        try {
                            iQty = Integer.parseInt(edQty.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (iQty > 0) {
                            callSave();
                        } else {
                            edQty.setError("Please Enter Valid Qty");
                            edQty.requestFocus();
                        }
                    }
                } else {
                    if (isB2B) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select an Account.", 1);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Supplier/Contact.", 1);
                    }
                }
            }
        });
        laySavePrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same checks as laySave's listener. The only difference is this flag,
                // which makes SaveAsync open PrintBill after a successful save.
                isSaveAndPrint = true;
                boolean isValid = false;
                if (!strAID.equals("")) {

                    if (isB2B) {
                        if (!strGSTNo.equals("")) {
                            isValid = true;
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "GST Number Not Available.", 1);
                        }
                    } else {
                        Log.e("strSGST", "-" + strGSTNo);
                        if (!strGSTNo.equals("")) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Account Should be B2B.", 1);
                        } else {
                            isValid = true;
                        }
                    }
                    if (isValid) {
                        int iQty = 0;
                        try {
                            iQty = Integer.parseInt(edQty.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (iQty > 0) {
                            callSave();
                        } else {
                            edQty.setError("Please Enter Valid Qty");
                            edQty.requestFocus();
                        }
                    }
                } else {
                    if (isB2B) {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select an Account.", 1);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select Supplier/Contact.", 1);
                    }
                }
            }
        });
        // The screen opens in B2C mode with Cash selected, overriding the field's initial true.
        isB2B = false;
        imgSwitch.setImageResource(R.drawable.b2c_icon);
        setTypeSwitch();

        // setData writes the quantity and starts DataAsync, so it runs last, once the views and
        // listeners it triggers exist.
        setData();
    }

    /**
     * Cancelling a task that has already finished has no effect, so both calls are harmless after
     * completion. A cancelled task never reaches onPostExecute, so its dialog is closed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // A task that was never executed has no dialog, which is why pd is checked for null before
        // dismissing.
        if (dataAsync.pd != null) dataAsync.pd.dismiss();
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        if (saveAsync.pd != null) saveAsync.pd.dismiss();
    }

    /**
     * Cancels any running fetch before starting a new one, so only the latest task reaches
     * onPostExecute and redraws. An AsyncTask instance can be executed only once, hence the fresh
     * instance.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        MyAsync.callAsync(dataAsync = new DataAsync());
    }

    /**
     * Same pattern for the save. SaveAsync's progress dialog is not cancelable, which keeps the
     * buttons from being pressed again while a save is in progress.
     */
    public void callSave() {
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        MyAsync.callAsync(saveAsync = new SaveAsync());
    }

    public void setTypeSwitch() {
        // Ties B2B to Debit (position 1) and B2C to Cash (position 0) in CashDebit_Array.
        if (isB2B) {
            sprCashDebit.setSelection(1, true);
        } else {
            sprCashDebit.setSelection(0, true);
        }
    }

    public void setTypeCashDebit() {
        // Any change of cash/debit type invalidates the chosen party, because Cash picks from the
        // supplier list and Debit picks from the account list. txtGSTNo keeps whatever text it
        // showed before.
        strAID = "";
        strAName = "";
        strMobile = "";
        strGSTNo = "";
        if (strCashDebit.equals("Cash")) {
            txtContact.setText("Supplier/Contact");
        } else if (strCashDebit.equals("Debit")) {
            txtContact.setText("Account");
        }
    }

    public void setData() {
        // Fills the header from TempData.stockListMap, which must be set before this screen opens.
        // The date is today's when the session flag says so, otherwise the stock entry's voucher
        // date converted by ConvertDate.yyTOdd2. Any DOMNONDOM value other than "Domestic" is
        // labelled Commercial.
        if (MySession.getIsAsOnCurrentDate(getApplicationContext())) {
            txtDate.setText(ConvertDate.getCurrendDate());
        } else {
            txtDate.setText(ConvertDate.yyTOdd2(TempData.stockListMap.get(StockList.Key_Vch_date)));
        }
        String strDom = TempData.stockListMap.get(StockList.Key_DOMNONDOM);
        String strNM = TempData.stockListMap.get(StockList.Key_ProductName);
        if (strDom.equals("Domestic")) {
            txtItem.setText("Domestic " + strNM);
        } else {
            txtItem.setText("Commercial " + strNM);
        }
        txtRate.setText(TempData.stockListMap.get(StockList.Key_Rate));
        txtGST.setText(TempData.stockListMap.get(StockList.Key_InvoiceName));
        txtTotalQty.setText("/" + TempData.stockListMap.get(StockList.Key_Quantity));
        // Starts at quantity 1. This setText already runs the watcher, and the explicit
        // calculation below repeats it. callData then fetches the expense rows, so the first
        // totals appear without taxes until DataAsync finishes.
        edQty.setText("1");
        edQty.setSelection(edQty.getText().length());
        calculation();
        callData();
    }

    public void calculation() {
        // Rounds rate and quantity to two decimals, multiplies them, and rounds the product again.
        // For example, a rate of 853.5 and a quantity of 2 give fTotal 1707.0, shown as "1707". If
        // the rate fails to parse, both values stay 0; if only the quantity fails, the total is 0.
        float fPrice = 0;
        float fQty = 0;
        try {
            fPrice = Float.parseFloat(TempData.stockListMap.get(StockList.Key_Rate));
            fPrice = floatFormat(fPrice);
            fQty = Float.parseFloat(edQty.getText().toString());
            fQty = floatFormat(fQty);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        fTotal = fQty * fPrice;
        fTotal = floatFormat(fTotal);
        // "##.##" drops trailing zeros and uses no grouping, so 1707.0 shows as "1707" and 21.30
        // as "21.3", with a dot in every locale.
        DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        edAmount.setText(df.format(fTotal));
        // addField redraws every expense row from the new fTotal, so each quantity change updates
        // the taxes and the total as well.
        addField();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes the picked party from the extras ID, NM, MN and GST. The "" prefix turns a missing
        // mobile number into the text "null", which is why that text is treated as no number.
        // strGSTNo is what the save buttons test for the B2B/B2C rule.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodeAccount) {
            if (resultCode == Activity.RESULT_OK) {
                strAID = data.getStringExtra("ID");
                strAName = data.getStringExtra("NM");
                strMobile = "" + data.getStringExtra("MN");
                strGSTNo = data.getStringExtra("GST");
                txtContact.setText(strAName);
                if (strMobile.equals("") || strMobile.equals("null")) {
                    txtGSTNo.setText("GST No.: " + strGSTNo);
                } else {
                    txtGSTNo.setText("GST No.: " + strGSTNo + "\nMoblile: " + strMobile);
                }
            }
        }
    }

    /**
     * Rounds to at most two decimals with DecimalFormat's default half-even mode and reads the
     * text back as a float. For example, 21.3375 becomes 21.34. The format's symbols are fixed,
     * so the text always parses back, whatever the device's locale. Every amount on this screen
     * is written with them, since the save sends the texts as they are.
     */
    public float floatFormat(float fVal) {
        float f = 0;
        DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        String strF = df.format(fVal);
        try {
            f = Float.parseFloat(strF);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return f;
    }

    public void addField() {
        // Walks Field_Array in order, keeping a running amount fAmount that starts at fTotal.
        // Percentage rows take their rate as a percent of fTotal, not of the running amount; Fixed
        // rows use the rate itself. Rows with Eff_a_d "1" add and all others subtract, and any
        // other non-round-off type yields 0. For example, with fTotal 101.3 and CGST and SGST rows
        // at 6% each, both amounts are 6.08 and the running amount becomes 113.46.
        DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        Log.e("Size", "" + Field_Array.size());
        float fAmount = floatFormat(fTotal);
        for (int i = 0; i < Field_Array.size(); i++) {
            HashMap<String, String> taxList = Field_Array.get(i);
            String sRate = taxList.get(Key_Rate);
            String sCalc_type = taxList.get(Key_Calc_type);
            String sEff_a_d = taxList.get(Key_Eff_a_d);
            String sTaxType = taxList.get(Key_TaxType);
            float fRate = 0;
            try {
                fRate = Float.parseFloat(sRate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            float fRateValue = 0;
            if (sCalc_type.equals("Percentage")) {
                fRateValue = (fTotal * fRate) / 100;
            } else if (sCalc_type.equals("Fixed")) {
                fRateValue = fRate;
            }
            fRate = floatFormat(fRate);
            fRateValue = floatFormat(fRateValue);

            String sTmp = "";
            Log.e("sCalc_type", "-" + sCalc_type);
            // A round-off row records the gap between the running amount and its nearest whole
            // number without changing the running amount, so rows after it are not covered.
            // Continuing the example, Math.round(113.46) is 113 and the row shows "-0.46". Both
            // round-off types behave the same way, and strRoundOff keeps the last one.
            if (sCalc_type.equals("Item Round Off")) {
                float fRound = Math.round(fAmount);
                fRound = floatFormat(fRound);
                float fRoundOffValue = fRound - fAmount;
                fRoundOffValue = floatFormat(fRoundOffValue);
                Log.e("fTotalAmount", "-" + fAmount);
                Log.e("fRound", "-" + fRound);
                Log.e("fRoundOffValue", "-" + fRoundOffValue);
                sTmp = "" + df.format(fRoundOffValue);
                strRoundOff = sTmp;
            } else if (sCalc_type.equals("Round Off")) {
                float fRound = Math.round(fAmount);
                fRound = floatFormat(fRound);
                float fRoundOffValue = fRound - fAmount;
                fRoundOffValue = floatFormat(fRoundOffValue);
                Log.e("fTotalAmount", "fRound-" + fAmount);
                Log.e("fRound", "fRound-" + fRound);
                Log.e("fRoundOffValue", "fRound-" + fRoundOffValue);
                sTmp = "" + df.format(fRoundOffValue);
                strRoundOff = sTmp;
                Log.e("strRoundOff", "fRound-" + strRoundOff);
            } else {
                // Deductions are shown as a minus sign in front of the formatted positive amount,
                // so a subtracting row whose value is 0 shows "-0".
                if (sEff_a_d.equals("1")) {
                    fAmount = fAmount + fRateValue;
                    fAmount = floatFormat(fAmount);
                    sTmp = "" + df.format(fRateValue);
                } else {
                    fAmount = fAmount - fRateValue;
                    fAmount = floatFormat(fAmount);
                    sTmp = "-" + df.format(fRateValue);
                }
            }
            // Rebuilt on each pass: row 0 replaces the old text and later rows append with '#'.
            // The example gives "6.08#6.08#-0.46", in the same row order SaveAsync uses for the
            // other joined fields.
            try {
                if (i == 0) {
                    strEAmount = sTmp;
                } else {
                    strEAmount = strEAmount + "#" + sTmp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If several rows share a tax type, the last of them wins.
            if (sTaxType.equals("SGST")) {
                strSGST = sTmp;
            } else if (sTaxType.equals("CGST")) {
                strCGST = sTmp;
            }
            // Row i fills slot i+1; rows beyond the seventh are counted but have no slot.
            if (i == 0) {
                layTax1.setVisibility(View.VISIBLE);
                txtTax1.setText(taxList.get(Key_Exp_Name));
                edTax1.setText(sTmp);
            }
            if (i == 1) {
                layTax2.setVisibility(View.VISIBLE);
                txtTax2.setText(taxList.get(Key_Exp_Name));
                edTax2.setText(sTmp);
            }
            if (i == 2) {
                layTax3.setVisibility(View.VISIBLE);
                txtTax3.setText(taxList.get(Key_Exp_Name));
                edTax3.setText(sTmp);
            }
            if (i == 3) {
                layTax4.setVisibility(View.VISIBLE);
                txtTax4.setText(taxList.get(Key_Exp_Name));
                edTax4.setText(sTmp);
            }
            if (i == 4) {
                layTax5.setVisibility(View.VISIBLE);
                txtTax5.setText(taxList.get(Key_Exp_Name));
                edTax5.setText(sTmp);
            }
            if (i == 5) {
                layTax6.setVisibility(View.VISIBLE);
                txtTax6.setText(taxList.get(Key_Exp_Name));
                edTax6.setText(sTmp);
            }
            if (i == 6) {
                layTax7.setVisibility(View.VISIBLE);
                txtTax7.setText(taxList.get(Key_Exp_Name));
                edTax7.setText(sTmp);
            }
        }
        // The shown total is the running amount rounded to a whole number, 113 in the example. A
        // result of zero or less falls back to fTotal, which also covers quantity 0, where
        // everything is 0.
        float fRound = Math.round(fAmount);
        fRound = floatFormat(fRound);
        if (fRound <= 0) {
            fRound = fTotal;
        }
        txtTotalAmount.setText(df.format(fRound));
        Log.e("Field_Array Size 1", "-" + Field_Array.size());
    }

    /**
     * Confirms a plain save with the bill number and date from the invoice lookup in SaveAsync.
     * Tapping OK dismisses it, and the listeners set in SaveAsync.onPostExecute then close the
     * activity.
     */
    public class SavedDialog extends Dialog {
        public Context c;
        LinearLayout layOk;
        String sBillNumber = "";
        String sBillDate = "";
        TextView txtInvoice, txtDate;

        public SavedDialog(Activity a, String sBNo, String sBDate) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            sBillNumber = sBNo;
            sBillDate = sBDate;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            setContentView(R.layout.saved_dialog);
            layOk = findViewById(R.id.layOk);
            txtInvoice = findViewById(R.id.txtInvoice);
            txtDate = findViewById(R.id.txtDate);
            txtInvoice.setText(sBillNumber);
            // sBillDate is the Vch_date text from the lookup, converted with ConvertDate.yyTOdd2;
            // it is empty when the lookup returned no rows.
            txtDate.setText("On " + ConvertDate.yyTOdd2(sBillDate));
            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Runs the save as a series of GetDataFromSVC.GetData calls in doInBackground: a stock check,
     * a check of the only-trans flag and, if both pass, the invoice post followed by the
     * invoice-number lookup. Each step's outcome is stored in this task's fields or the activity's
     * isOnlyTrans and acted on in onPostExecute, on the UI thread.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String str_Amount = "", str_Qty = "", str_TotalAmount = "", str_Note = "";
        String RefID = "";
        String BVch_no = "", Vch_date = "";
        boolean isQtyAllow = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Generate_Bill.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The view texts are read here because doInBackground runs off the UI thread, where
            // views must not be touched. The save sends exactly what is on screen at this moment.
            str_Amount = edAmount.getText().toString();
            str_Qty = edQty.getText().toString();
            str_TotalAmount = txtTotalAmount.getText().toString();
            str_Note = edNotes.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... param) {
            String V = "";
            try {
                // Asks sqlspGetQuantityStatus for the available quantity of this stock entry and
                // product, using the session's Fyrid.
                List<Object> Hd = new ArrayList<>();
                Hd.add(OB.SetData("T_id", TempData.stockListMap.get(StockList.Key_T_id)));
                Hd.add(OB.SetData("ProductId", TempData.stockListMap.get(StockList.Key_ProductId)));
                Hd.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Log.e("Qty Para", "-" + Hd.toString());
                V = "" + GetDataFromSVC.GetData("ED", Hd.toString(), "sqlspGetQuantityStatus");
                Log.e("Qty Result", "-" + V);
                // s defaults to "0", so a reply without ECOUNT rows, or one that fails to parse,
                // counts as none available and blocks the save; with several rows, the last Result
                // wins. Equal counts pass: for example, a Result of 5 allows any quantity up to 5.
                String s="0";
                try {
                    JSONObject jobj = new JSONObject(V);
                    if (jobj.has("ECOUNT")) {
                        JSONArray jsonArray = jobj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                            s = jsonChildNode.getString("Result");
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
                Log.e("s", "-" +s);
                int iQtyTotal=0;
                try {
                    iQtyTotal = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                int iQty=0;
                try {
                    iQty = Integer.parseInt(str_Qty);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if(iQtyTotal>=iQty){
                    isQtyAllow=true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A failed call or an unparseable reply leaves this flag false, so the save goes
                // ahead.
                isOnlyTrans = false;
                V = "" + GetDataFromSVC.GetData("ED", null, URLString.onlyTrans());
                Log.e("Only Trans", "-" + V);
                try {
                    JSONObject jobj = new JSONObject(V);
                    if (jobj.has("ECOUNT")) {
                        JSONArray jsonArray = jobj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                            String sOnlyTrns = jsonChildNode.getString("OnlyTrans");
                            // Any row reporting "true" or "1", in any case, sets the flag. It is
                            // cleared before each save's check, so a lifted block lets the next
                            // save through.
                            if (sOnlyTrns.toLowerCase().equals("true") || sOnlyTrns.toLowerCase().equals("1")) {
                                isOnlyTrans = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posting happens only when the transaction block is off and the stock check passed;
            // otherwise onPostExecute reports which check failed.
            if(!isOnlyTrans){
            if(isQtyAllow){
            DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));

            float fAQty = 0;

            try {
                fAQty = Integer.parseInt(str_Qty);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Per-unit amounts from the stock entry are scaled by the integer quantity. For
            // example, a TaxAmount of 40.5 with quantity 2 gives "81". A per-unit value that fails
            // to parse leaves its text empty.
            String TaxAmount = "";
            try {
                float f = Float.parseFloat(TempData.stockListMap.get(StockList.Key_TaxAmount)) * fAQty;
                f = floatFormat(f);
                TaxAmount = df.format(f);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String AdditionalTaxAmount = "";
            try {
                float f = Float.parseFloat(TempData.stockListMap.get(StockList.Key_AddTaxAmount)) * fAQty;
                f = floatFormat(f);
                AdditionalTaxAmount = df.format(f);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String ProductTotalAmountList = "";
            try {
                float f = Float.parseFloat(TempData.stockListMap.get(StockList.Key_ProductTotalAmountList)) * fAQty;
                f = floatFormat(f);
                ProductTotalAmountList = df.format(f);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String ITMTaxableAmount = "";
            try {
                float f = Float.parseFloat(TempData.stockListMap.get(StockList.Key_ITMTaxableAmount)) * fAQty;
                f = floatFormat(f);
                ITMTaxableAmount = df.format(f);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {


                // Builds the full invoice parameter list in a fixed key order. Most keys carry
                // constant blank or zero values; only the stock entry, the screen texts, session
                // values and addField's results vary.
                List<Object> ItemHd = new ArrayList<>();
                ItemHd.add(OB.SetData("Item_ParentId", TempData.stockListMap.get(StockList.Key_Uniq_ID)));
                ItemHd.add(OB.SetData("ProductId", TempData.stockListMap.get(StockList.Key_ProductId)));
                ItemHd.add(OB.SetData("Rate", TempData.stockListMap.get(StockList.Key_Rate)));
                ItemHd.add(OB.SetData("Quantity", str_Qty));
                ItemHd.add(OB.SetData("RoundOff", "0"));
                ItemHd.add(OB.SetData("RoundAmt", strRoundOff));
                ItemHd.add(OB.SetData("Amount", str_Amount));
                ItemHd.add(OB.SetData("FAmount", "0"));
                ItemHd.add(OB.SetData("FRate", "0"));
                ItemHd.add(OB.SetData("Discrate", "0"));
                ItemHd.add(OB.SetData("Discount1", "0"));
                ItemHd.add(OB.SetData("Discount2", "0"));
                ItemHd.add(OB.SetData("Discrate2", "0"));
                ItemHd.add(OB.SetData("Height", "0"));
                ItemHd.add(OB.SetData("Width", "0"));
                ItemHd.add(OB.SetData("SqFt", "0"));
                ItemHd.add(OB.SetData("Piece", "0"));
                ItemHd.add(OB.SetData("DescriptionId", "0"));
                ItemHd.add(OB.SetData("CalculationRatio", "0"));
                ItemHd.add(OB.SetData("Color", ""));
                ItemHd.add(OB.SetData("DiscType", "0"));
                ItemHd.add(OB.SetData("NetRate", "0"));
                ItemHd.add(OB.SetData("ChargedQty", "0"));
                ItemHd.add(OB.SetData("DGCharge", "0"));
                ItemHd.add(OB.SetData("BrokerageRate", "0"));
                ItemHd.add(OB.SetData("BrokerageAmount", "0"));
                ItemHd.add(OB.SetData("ExtraId", "0"));
                ItemHd.add(OB.SetData("SizeId", "0"));
                ItemHd.add(OB.SetData("ThiknessId", "0"));
                ItemHd.add(OB.SetData("DesignId", "0"));
                ItemHd.add(OB.SetData("HasLocation", ""));
                ItemHd.add(OB.SetData("HasThickness", ""));
                ItemHd.add(OB.SetData("HasSize", ""));
                ItemHd.add(OB.SetData("HasDesc", ""));
                ItemHd.add(OB.SetData("HasDesign", ""));
                ItemHd.add(OB.SetData("HasRateThickness", ""));
                ItemHd.add(OB.SetData("HasRateSize", ""));
                ItemHd.add(OB.SetData("HasRateDesign", ""));
                ItemHd.add(OB.SetData("FormulaId", "0"));
                ItemHd.add(OB.SetData("FormulaExpr", ""));
                ItemHd.add(OB.SetData("ThiknessNum", "0"));
                ItemHd.add(OB.SetData("FeetX", "0"));
                ItemHd.add(OB.SetData("FeetY", "0"));
                ItemHd.add(OB.SetData("MeterX", "0"));
                ItemHd.add(OB.SetData("MeterY", "0"));
                ItemHd.add(OB.SetData("InchesX", "0"));
                ItemHd.add(OB.SetData("InchesY", "0"));
                ItemHd.add(OB.SetData("MMX", "0"));
                ItemHd.add(OB.SetData("MMY", "0"));
                ItemHd.add(OB.SetData("MML", "0"));
                ItemHd.add(OB.SetData("MeterL", "0"));
                ItemHd.add(OB.SetData("InchesL", "0"));
                ItemHd.add(OB.SetData("FeetL", "0"));
                ItemHd.add(OB.SetData("LocationId", "0"));
                ItemHd.add(OB.SetData("OppLocationId", "0"));
                ItemHd.add(OB.SetData("HWReq", "False"));
                ItemHd.add(OB.SetData("Qty2", "0"));
                ItemHd.add(OB.SetData("ProductRate", "0"));
                ItemHd.add(OB.SetData("SrNoReq", "False"));
                ItemHd.add(OB.SetData("SeleSrNo", ""));
                ItemHd.add(OB.SetData("SeleAllSrNo", ""));
                ItemHd.add(OB.SetData("SrGUID", ""));
                ItemHd.add(OB.SetData("ExAmount", "0"));
                ItemHd.add(OB.SetData("ETax", "0"));
                ItemHd.add(OB.SetData("EAddTax", "0"));
                ItemHd.add(OB.SetData("PartyCodeName", ""));
                ItemHd.add(OB.SetData("unt_id", "0"));
                ItemHd.add(OB.SetData("PartyCodeId", "0"));
                ItemHd.add(OB.SetData("ConversionUnit", "0"));
                ItemHd.add(OB.SetData("Uniq_ID", "0"));
                ItemHd.add(OB.SetData("IGSRNO", "1"));
                ItemHd.add(OB.SetData("ISRNO", "1"));
                ItemHd.add(OB.SetData("Tax_mstid", TempData.stockListMap.get(StockList.Key_Tax_mstid)));
                ItemHd.add(OB.SetData("TaxGroupId", TempData.stockListMap.get(StockList.Key_TaxGroupId)));
                ItemHd.add(OB.SetData("ITMTaxAmount", "0"));
                ItemHd.add(OB.SetData("FinishId", "0"));
                ItemHd.add(OB.SetData("QuantityInM", "0"));
                ItemHd.add(OB.SetData("RateInM", "0"));
                ItemHd.add(OB.SetData("BatchId", "0"));
                ItemHd.add(OB.SetData("BatchWise", "False"));
                ItemHd.add(OB.SetData("BatchNo", ""));
                ItemHd.add(OB.SetData("MfgDate", ""));
                ItemHd.add(OB.SetData("ExpDate", ""));
                ItemHd.add(OB.SetData("Detail", ""));
                ItemHd.add(OB.SetData("IsSkimProduct", "False"));
                ItemHd.add(OB.SetData("SkimGiven", "False"));
                ItemHd.add(OB.SetData("OrgAmount", str_Amount));
                ItemHd.add(OB.SetData("AdvtId", "0"));
                ItemHd.add(OB.SetData("EditionId", "0"));
                ItemHd.add(OB.SetData("PositionId", "0"));
                ItemHd.add(OB.SetData("Sharing", "0"));
                ItemHd.add(OB.SetData("EQuantity", "1"));
                ItemHd.add(OB.SetData("ConRatio", "0"));
                ItemHd.add(OB.SetData("ConQty", "1.0000"));


                // Join the values of every expense field, key by key, with '#'
                HashMap<String, String> TaxHd = null;
                // For example, rows with Exp_Name "CGST" and "SGST" give "CGST#SGST". With an
                // empty Field_Array the map stays empty, and every TaxHd.get below returns null.
                try {
                    TaxHd = new HashMap<>();
                    for (int i = 0; i < Field_Array.size(); i++) {

                        for (Map.Entry<String, String> entry : Field_Array.get(i).entrySet()) {
                            String sVal = TaxHd.get(entry.getKey()) + "";
                            if (i == 0) {
                                TaxHd.put(entry.getKey(), entry.getValue());
                            } else {
                                TaxHd.put(entry.getKey(), sVal + "#" + entry.getValue());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("E", "-" + e.toString());
                }

                ItemHd.add(OB.SetData("UniqId", TaxHd.get(Key_UniqId)));
                ItemHd.add(OB.SetData("Exp_Name", TaxHd.get(Key_Exp_Name)));
                ItemHd.add(OB.SetData("Eff_Type", TaxHd.get(Key_Eff_Type)));
                ItemHd.add(OB.SetData("ExpAccountId", TaxHd.get(Key_ExpAccountId)));
                // EAmount comes from addField's strEAmount rather than from TaxHd, because every
                // row's own Key_EAmount entry is "0".
                ItemHd.add(OB.SetData("EAmount", strEAmount));
                Log.e("strEAmount", "-" + strEAmount);
                ItemHd.add(OB.SetData("ERate", TaxHd.get(Key_ERate)));
                ItemHd.add(OB.SetData("LRate", TaxHd.get(Key_LRate)));
                ItemHd.add(OB.SetData("LDisc", TaxHd.get(Key_LDisc)));
                ItemHd.add(OB.SetData("LRound", TaxHd.get(Key_LRound)));
                ItemHd.add(OB.SetData("BaseId", TaxHd.get(Key_BaseId)));
                ItemHd.add(OB.SetData("Eff_a_d", TaxHd.get(Key_Eff_a_d)));
                ItemHd.add(OB.SetData("Based_calc", TaxHd.get(Key_Based_calc)));
                ItemHd.add(OB.SetData("Based", TaxHd.get(Key_Based)));
                ItemHd.add(OB.SetData("ExpSaveColumnName", TaxHd.get(Key_ExpSaveColumnName)));
                ItemHd.add(OB.SetData("TotalCGST", strCGST));
                ItemHd.add(OB.SetData("TotalSGST", strSGST));
                ItemHd.add(OB.SetData("MannualChange", TaxHd.get(Key_MannualChange)));

                ItemHd.add(OB.SetData("TaxAmt", TaxHd.get(Key_TaxAmt)));
                Log.e("MannualChange", "-" + TaxHd.get(Key_MannualChange));
                ItemHd.add(OB.SetData("TaxAmt", "0"));
                ItemHd.add(OB.SetData("TotalIGST", "0"));
                ItemHd.add(OB.SetData("IsForSale", "True"));
                ItemHd.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                ItemHd.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                ItemHd.add(OB.SetData("Vch_id", "13"));
                ItemHd.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                ItemHd.add(OB.SetData("Order", ""));
                ItemHd.add(OB.SetData("O_date", ""));
                ItemHd.add(OB.SetData("Trans", ""));
                ItemHd.add(OB.SetData("Trno", ""));
                ItemHd.add(OB.SetData("Id", ""));
                ItemHd.add(OB.SetData("SrPrefix", ""));
                ItemHd.add(OB.SetData("SrSuffix", ""));
                ItemHd.add(OB.SetData("SrNum", ""));
                ItemHd.add(OB.SetData("IsUsed", ""));
                ItemHd.add(OB.SetData("SrGUIDF", ""));
                ItemHd.add(OB.SetData("SrRef", ""));
                ItemHd.add(OB.SetData("SrVch_id", ""));
                ItemHd.add(OB.SetData("SrProductId", ""));
                ItemHd.add(OB.SetData("UsedGUID", ""));
                ItemHd.add(OB.SetData("UsedRef", ""));
                ItemHd.add(OB.SetData("UsedVch_id", ""));
                ItemHd.add(OB.SetData("IssueDate", ""));
                ItemHd.add(OB.SetData("ProdGUID", ""));
                ItemHd.add(OB.SetData("ItemAccountId", TempData.stockListMap.get(StockList.Key_ItemAccountId)));
                ItemHd.add(OB.SetData("TaxAccountId", TempData.stockListMap.get(StockList.Key_TaxAccountId)));
                ItemHd.add(OB.SetData("TaxPer", TempData.stockListMap.get(StockList.Key_TaxPer)));
                ItemHd.add(OB.SetData("TaxAmount", TaxAmount));
                ItemHd.add(OB.SetData("IGST", "0"));
                ItemHd.add(OB.SetData("IGSTAmount", "0"));
                ItemHd.add(OB.SetData("ItemAmount", "0"));
                ItemHd.add(OB.SetData("AddTaxAccountId", TempData.stockListMap.get(StockList.Key_AddTaxAccountId)));
                ItemHd.add(OB.SetData("AdditionalPer", TempData.stockListMap.get(StockList.Key_AdditionalPer)));
                ItemHd.add(OB.SetData("AddTaxAmount", AdditionalTaxAmount));
                ItemHd.add(OB.SetData("IGSTAccountId", "0"));
                ItemHd.add(OB.SetData("TaxableRate", TempData.stockListMap.get(StockList.Key_TaxableRate)));
                ItemHd.add(OB.SetData("ITMTaxableAmount", ITMTaxableAmount));
                ItemHd.add(OB.SetData("SalePrchAccountIdList", TempData.stockListMap.get(StockList.Key_SalePrchAccountId)));
                ItemHd.add(OB.SetData("ProductTotalAmountList", ProductTotalAmountList));
                ItemHd.add(OB.SetData("TotalQuantity", str_Qty));
                ItemHd.add(OB.SetData("TaxableAmount", str_Amount));
                ItemHd.add(OB.SetData("ModDate", ConvertDate.getCurrendDateYMD2()));
                ItemHd.add(OB.SetData("PChallanNo", ""));
                ItemHd.add(OB.SetData("PChallanDate", ""));
                ItemHd.add(OB.SetData("TotalColumnName", ""));
                ItemHd.add(OB.SetData("TotalColumnData", ""));
                ItemHd.add(OB.SetData("TotalQty2", "0"));
                ItemHd.add(OB.SetData("CommProductId", TempData.stockListMap.get(StockList.Key_ProductId)));
                ItemHd.add(OB.SetData("CommQty", "1"));
                ItemHd.add(OB.SetData("CommRate", "0"));
                ItemHd.add(OB.SetData("CommAmount", "0"));
                ItemHd.add(OB.SetData("CommRateOn", "Quantity"));
                ItemHd.add(OB.SetData("CommTotalAmt", "0"));
                ItemHd.add(OB.SetData("TotalCommision", "0"));
                ItemHd.add(OB.SetData("CommAccountId", "0"));
                ItemHd.add(OB.SetData("PriceId", "1"));
                ItemHd.add(OB.SetData("ChangedDate", ConvertDate.getCurrendDateYMD2()));
                ItemHd.add(OB.SetData("T_id", "0"));
                // B2C sends Book_code "GR" and B2B sends "GT"; ContactId is "0" in both cases.
                if (!isB2B) {
                    ItemHd.add(OB.SetData("ContactId", "0"));
                    ItemHd.add(OB.SetData("Book_code", "GR"));
                } else {
                    ItemHd.add(OB.SetData("ContactId", "0"));
                    ItemHd.add(OB.SetData("Book_code", "GT"));
                }
                ItemHd.add(OB.SetData("Tr_type", strCashDebit));
                // Cash bills send the picked party as SupContactId and take AccountId from the
                // stock entry. Debit bills send the picked account as AccountId and no supplier.
                // With strCashDebit empty, neither key is added.
                if (strCashDebit.equals("Cash")) {
                    ItemHd.add(OB.SetData("SupContactId", strAID));
                    ItemHd.add(OB.SetData("AccountId", TempData.stockListMap.get(StockList.Key_AccountId)));
                } else if (strCashDebit.equals("Debit")) {
                    ItemHd.add(OB.SetData("SupContactId", ""));
                    ItemHd.add(OB.SetData("AccountId", strAID));
                }

                ItemHd.add(OB.SetData("QuotType", ""));
                // Same date rule as setData, but this sends the stock entry's raw Vch_date, or the
                // current date from ConvertDate.getCurrendDateYMD2.
                if (MySession.getIsAsOnCurrentDate(getApplicationContext())) {
                    ItemHd.add(OB.SetData("Vch_date", ConvertDate.getCurrendDateYMD2()));
                } else {
                    ItemHd.add(OB.SetData("Vch_date", TempData.stockListMap.get(StockList.Key_Vch_date)));
                }
                ItemHd.add(OB.SetData("Vch_no", "0"));
                ItemHd.add(OB.SetData("Vchtype", "Tax Invoice"));
                ItemHd.add(OB.SetData("InvoiceId", TempData.stockListMap.get(StockList.Key_InvoiceId)));
                ItemHd.add(OB.SetData("SalePrchAccountId", TempData.stockListMap.get(StockList.Key_SalePrchAccountId)));
                ItemHd.add(OB.SetData("EXRate", "0.0000"));
                ItemHd.add(OB.SetData("TransportId", "0"));
                ItemHd.add(OB.SetData("Lr_no", ""));
                ItemHd.add(OB.SetData("Lr_date", ""));
                ItemHd.add(OB.SetData("RateId", "0"));
                ItemHd.add(OB.SetData("BroAccountId", MySession.getAccountId(getApplicationContext())));
                ItemHd.add(OB.SetData("Docno", ""));
                ItemHd.add(OB.SetData("Docdate", ""));
                ItemHd.add(OB.SetData("MistryId", "0"));
                ItemHd.add(OB.SetData("RepresentativeId", "0"));
                ItemHd.add(OB.SetData("SchemeId", ""));
                ItemHd.add(OB.SetData("BillTime", "2017-01-01 00:00:00"));
                ItemHd.add(OB.SetData("DispTime", "2017-01-01 00:00:00"));
                ItemHd.add(OB.SetData("BCAmount", "0"));
                ItemHd.add(OB.SetData("CAmount", "0"));
                ItemHd.add(OB.SetData("ProductTotalAmount", str_Amount));
                ItemHd.add(OB.SetData("Narration", str_Note));
                ItemHd.add(OB.SetData("FTotalAmount", str_TotalAmount));
                ItemHd.add(OB.SetData("TotalAmount", str_TotalAmount));
                ItemHd.add(OB.SetData("ImagePath", ""));

                Log.e("Save Para", "-" + ItemHd.toString());
                WriteLogs.writeLogs(getApplicationContext(), ItemHd.toString());
                V = "" + GetDataFromSVC.GetData("EN", ItemHd.toString(), "storeSaveInvoiceLPG");
                Log.e("Save Result", "-" + V);
                // A reply containing "saved" is taken as success, and the "#saved#" marker is
                // stripped off with the line breaks to leave the reference. For example,
                // "123#saved#\n" gives "123".
                if (V.contains("saved")) {
                    RefID = V.replaceAll("#saved#", "").replaceAll("\n", "").replaceAll("\r", "");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Looks up the saved invoice's number and date by RefID. With several rows the
                // last one wins, and both values stay empty if no rows come back.
                List<Object> GNHd = new ArrayList<>();
                GNHd.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                GNHd.add(OB.SetData("Ref", RefID));
                GNHd.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Log.e("GetInvoiceNO Para", "-" + GNHd.toString());
                V = "" + GetDataFromSVC.GetData("ED", GNHd.toString(), "sqlspGetInvoiceNO");
                Log.e("GetInvoiceNO Result", "-" + V);
                try {
                    JSONObject jobj = new JSONObject(V);
                    if (jobj.has("ECOUNT")) {

                        JSONArray jsonArray = jobj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);

                            Vch_date = jsonChildNode.getString("Vch_date");
                            BVch_no = jsonChildNode.getString("BVch_no");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // The checks run in order: stock first, then the block flag, then whether the post
            // returned a reference. A save that is both blocked and short of stock therefore gets
            // the stock message.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if(isQtyAllow){
            if(!isOnlyTrans) {
                Log.e("RefID", "-" + RefID);
                if (!RefID.equals("")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", 1);
                    // Save and print hands RefID to PrintBill through TempData.invoiceListMap,
                    // under ListOfBill.Key_T_id, and closes this screen. A plain save shows
                    // SavedDialog instead.
                    if (isSaveAndPrint) {
                        TempData.invoiceListMap = new HashMap<>();
                        TempData.invoiceListMap.put(ListOfBill.Key_T_id, RefID);
                        MyIntent.Goto(Generate_Bill.this, PrintBill.class);
                        finish();
                    } else {
                        savedDialog = new SavedDialog(Generate_Bill.this, BVch_no, Vch_date);
                        savedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        savedDialog.setCanceledOnTouchOutside(true);
                        savedDialog.setCancelable(true);
                        savedDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        savedDialog.show();
                        // Both listeners end the activity, so this screen closes however the
                        // dialog goes away: by OK, by a touch outside it, or by back.
                        savedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        savedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong. Please try again.", 1);
                }
            }else{
                    ToastMsg.mToastMsg(getApplicationContext(), "Currently auto billing system is in working so you are not allow to generate bill.", 2);
                }
            }else{
                ToastMsg.mToastMsg(getApplicationContext(), "quantity not available please enter different quantity", 2);
            }
        }
    }

    /**
     * Loads the invoice's expense rows from storeGetExpListOnInvoice into a fresh Field_Array,
     * then redraws them with addField. onPreExecute replaces the list first, so rows from an
     * earlier load never mix with new ones.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Generate_Bill.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            Field_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... param) {
            String V = "";
            try {
                List<Object> Hd = new ArrayList<>();
                // Sends the stock entry's InvoiceId with fixed values for IsForSale, Ref and
                // Vch_id; the Vch_id "13" is the same one the save posts.
                Hd.add(OB.SetData("InvoiceId ", TempData.stockListMap.get(StockList.Key_InvoiceId)));
                Hd.add(OB.SetData("IsForSale ", "true"));
                Hd.add(OB.SetData("Ref ", "0"));
                Hd.add(OB.SetData("Vch_id ", "13"));
                Hd.add(OB.SetData("Fyrid ", MySession.getFyrid(getApplicationContext())));
                Log.e("Field Para", "-" + Hd.toString());
                V = "" + GetDataFromSVC.GetData("ED", Hd.toString(), "storeGetExpListOnInvoice");
                Log.e("Field Result", "-" + V);
                try {
                    JSONObject jobj = new JSONObject(V);
                    if (jobj.has("ECOUNT")) {
                        JSONArray jsonArray = jobj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                            // Each ECOUNT row becomes one map. If a row lacks any of these fields,
                            // getString throws and the loop ends, while rows read before it stay
                            // in Field_Array. ERate copies Rate, and EAmount and TaxAmt start as
                            // "0".
                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_UniqId, jsonChildNode.getString(Key_UniqId));
                            map.put(Key_Exp_Name, jsonChildNode.getString(Key_Exp_Name));
                            map.put(Key_Rate, jsonChildNode.getString(Key_Rate));
                            map.put(Key_Eff_Type, jsonChildNode.getString(Key_Eff_Type));
                            map.put(Key_Eff_a_d, jsonChildNode.getString(Key_Eff_a_d));
                            map.put(Key_Calc_type, jsonChildNode.getString(Key_Calc_type));
                            map.put(Key_Based, jsonChildNode.getString(Key_Based));
                            map.put(Key_Based_calc, jsonChildNode.getString(Key_Based_calc));
                            map.put(Key_TaxType, jsonChildNode.getString(Key_TaxType));
                            map.put(Key_ExpAccountId, jsonChildNode.getString(Key_ExpAccountId));

                            map.put(Key_EAmount, "0");
                            map.put(Key_ERate, jsonChildNode.getString(Key_Rate));
                            map.put(Key_LRate, jsonChildNode.getString(Key_LRate));
                            map.put(Key_LDisc, jsonChildNode.getString(Key_LDisc));
                            map.put(Key_LRound, jsonChildNode.getString(Key_LRound));
                            map.put(Key_BaseId, jsonChildNode.getString(Key_BaseId));
                            map.put(Key_ExpSaveColumnName, jsonChildNode.getString(Key_ExpSaveColumnName));

                            // getString returns a JSON null as the text "null", so both that and
                            // an empty value are stored as "false".
                            String sVal = "" + jsonChildNode.getString(Key_MannualChange);
                            map.put(Key_MannualChange, jsonChildNode.getString(Key_MannualChange));
                            if (sVal.equals("") || sVal.equals("null")) {
                                map.put(Key_MannualChange, "false");
                            }
                            map.put(Key_TaxAmt, "0");
                            Field_Array.add(map);
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Redraws using the new rows and the fTotal from the earlier calculation, so the
            // totals now include taxes.
            addField();
        }
    }
}
