/*
 * Builds a sales order screen: the user picks a customer account and an order date, adds product
 * lines through ItemDialog, and saves the order through GetDataFromSVC. Order lines live in
 * itemArray as string maps. Each add or delete reruns CalculateAsync, which rewrites each line's
 * rate and amount and refreshes the totals fields that SaveAsynTask later reads. Account and
 * product picks come back through onActivityResult from Clients_List and Product_List.
 * SaveAsynTask joins the item columns into '#'-separated strings and posts them. On a reply
 * containing "saved" it either opens the print view or shows SavedDialog, which fetches the
 * voucher number.
 */
package com.brilezo;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.utils.ConvertDate;
import com.utils.ExpandableHeightListView;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.ToastMsg;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all order state in instance fields shared by the activity, its two dialogs and its two
 * background tasks, so every one of them reads and writes the same values.
 */
public class Order_Page extends AppCompatActivity {

  LinearLayout laySave, laySavePreview;


  /**
   * Map keys for the quantity and amount entries of each itemArray row; the product id, name, code
   * and rate entries use Product_List's keys.
   */
  public static String Key_Amount = "Amount";
  public static String Key_Qty = "Qty";

  LinearLayout layOrderNumber, layDate;
  TextView txtOrderNumber, txtDate, txtAccountName;
  RelativeLayout layAccountName, layItemsTap;

  TextView txtRateT, txtQtyT, txtAmountT, txtRateTT, txtQtyTT, txtAmountTT;

  TextView txtGst, txtAddress;

  // Set by the item dialog; updated when a product is picked
  TextView txtProductName;

  /**
   * Replaced by a new instance on every recalculation, because an AsyncTask instance can run only
   * once.
   */
  CalculateAsync calculateAsync;
  RelativeLayout layItems;
  ExpandableHeightListView listViewItem;

  LinearLayout layAddItems;
  /**
   * edRate is bound in ItemDialog.onCreate, not in onCreate, so it holds no view until the item
   * dialog has been opened once.
   */
  TextInputEditText edNarration, edLRNo, edRate;

  TextView txtLRDate, txtTransporterName, txtACClosing;

  RelativeLayout layTransporterName, layLRDate;
  LinearLayout layLRNoDate;

  SaveAsynTask saveAsynTask;
  /**
   * Sent as Vch_id with the save and passed on to the print data and SavedDialog.
   */
  String Vch_id = "";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.order_page);
    // Paired with the remove in onDestroy, so the shared list holds this activity only while it
    // exists.
    TempData.Activity_Array.add(this);

    layOrderNumber = findViewById(R.id.layOrderNumber);
    layDate = findViewById(R.id.layDate);
    layAddItems = findViewById(R.id.layAddItems);
    layLRNoDate = findViewById(R.id.layLRNoDate);


    txtOrderNumber = findViewById(R.id.txtOrderNumber);
    txtDate = findViewById(R.id.txtDate);
    txtAccountName = findViewById(R.id.txtAccountName);

    txtRateT = findViewById(R.id.txtRateT);
    txtQtyT = findViewById(R.id.txtQtyT);
    txtAmountT = findViewById(R.id.txtAmountT);
    txtRateTT = findViewById(R.id.txtRateTT);
    txtQtyTT = findViewById(R.id.txtQtyTT);
    txtAmountTT = findViewById(R.id.txtAmountTT);

    txtGst = findViewById(R.id.txtGst);
    txtAddress = findViewById(R.id.txtAddress);
    // The GST and address lines stay hidden until onActivityResult receives an account with
    // something to show.
    txtGst.setVisibility(View.GONE);
    txtAddress.setVisibility(View.GONE);

    layAccountName = findViewById(R.id.layAccountName);
    layItemsTap = findViewById(R.id.layItemsTap);
    layItems = findViewById(R.id.layItems);

    listViewItem = findViewById(R.id.listViewItem);
    listViewItem.setExpanded(true);

    edNarration = findViewById(R.id.edNarration);
    edLRNo = findViewById(R.id.edLRNo);

    txtLRDate = findViewById(R.id.txtLRDate);
    txtTransporterName = findViewById(R.id.txtTransporterName);
    layTransporterName = findViewById(R.id.layTransporterName);
    layLRDate = findViewById(R.id.layLRDate);
    txtACClosing = findViewById(R.id.txtACClosing);
    laySave = findViewById(R.id.laySave);
    laySavePreview = findViewById(R.id.laySavePreview);


    // Created up front so callCalculate and onDestroy can call isCancelled without a null check.
    calculateAsync = new CalculateAsync();

    // sOrderDate is the value sent as ModDate and Vch_date. txtDate shows the same date through a
    // different ConvertDate format, so the two agree until myDatePicker changes both.
    sOrderDate = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(), new Date(), ""));
    txtDate.setText(ConvertDate.getDateToDMY(ConvertDate.isValidDate(getApplicationContext(), new Date(), "")));

    // Starts hidden to match isShowItem's initial false.
    layItems.setVisibility(View.GONE);

    layAddItems.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog is an inner class: it writes the picked product into this activity's fields
        // and adds rows to itemArray.
        ItemDialog cdd = new ItemDialog(Order_Page.this);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.setCanceledOnTouchOutside(true);
        cdd.setCancelable(true);
        cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cdd.show();
      }
    });

    // Created up front so onDestroy can read its pd and callSaveAsync can call isCancelled without
    // null checks.
    saveAsynTask = new SaveAsynTask();

    Vch_id = "16";

    layDate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // false makes myDatePicker store the picked date in sOrderDate.
        myDatePicker(txtDate, false);
      }
    });

    layLRDate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // true makes myDatePicker store the picked date in sLRDate instead of sOrderDate.
        myDatePicker(txtLRDate, true);
      }
    });

    layAccountName.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Order_Page.this, Clients_List.class);
        // The reply is handled in onActivityResult under RequestCodeAccount.
        startActivityForResult(intent, RequestCodeAccount);
      }
    });

    layItemsTap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Flips the list between shown and hidden. CalculateAsync also sets isShowItem, so the
        // next tap toggles from the state it left.
        if (isShowItem) {
          isShowItem = false;
          layItems.setVisibility(View.GONE);
        } else {
          isShowItem = true;
          layItems.setVisibility(View.VISIBLE);
        }
      }
    });

    laySave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // isPreview is read in SaveAsynTask.onPostExecute: false shows SavedDialog after a
        // successful save.
        isPreview = false;
        callSave();
      }
    });

    laySavePreview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // true makes a successful save go straight to PrintView_Activity.
        isPreview = true;
        callSave();
      }
    });

    setVisibility();

    EditText edTemp = findViewById(R.id.edTemp);
    edTemp.requestFocus();
  }

  /**
   * Hides the rate and amount total columns and the transporter and LR rows. CalculateAsync calls
   * it after each run, so these stay hidden even though their totals are computed.
   */
  public void setVisibility() {

    txtRateTT.setVisibility(View.GONE);
    txtAmountTT.setVisibility(View.GONE);
    txtRateT.setVisibility(View.GONE);
    txtAmountT.setVisibility(View.GONE);

    Log.e("isTransName", "False");
    layTransporterName.setVisibility(View.GONE);
    Log.e("isLRNoDate", "False");
    layLRNoDate.setVisibility(View.GONE);

  }

  /**
   * Reads the narration and LR number first so the stored values match the fields at the moment of
   * saving. It then requires a picked account and at least one item before starting the save.
   */
  public void callSave() {
    sNarration = edNarration.getText().toString();
    sLRNo = edLRNo.getText().toString();

    // sAccountId is "" until an account comes back from Clients_List.
    if (!sAccountId.equals("")) {
      if (itemArray.size() != 0) {
        callSaveAsync();
      } else {
        ToastMsg.mToastMsg(getApplicationContext(), "Please add at least one item.", 1);
      }
    } else {
      ToastMsg.mToastMsg(getApplicationContext(), "Please select Customer Account", 1);
    }
  }

  /**
   * These codes tell onActivityResult which picker replied.
   */
  int RequestCodeAccount = 1;
  int RequestCodeProduct = 2;
  String sOrderDate = "", sAccountId = "", sAccountName = "", sAddress = "", scity = "";
  String sMobile = "", sGSTNo = "";
  String sProductName = "", sProductCode = "", sProductId = "", sSale_rate = "";
  String sTransName = "", sTransID = "", sTransMobile = "";

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if ((requestCode == RequestCodeAccount) && (resultCode == RESULT_OK)) {
      sAccountId = data.getStringExtra(Clients_List.Key_AccountId);
      sAccountName = data.getStringExtra(Clients_List.Key_AccountName);
      // Prefixing "" turns a missing extra into the text "null", so the checks below test for
      // "null" as well as for empty.
      sGSTNo = "" + data.getStringExtra(Clients_List.Key_GSTNO);
      sAddress = "" + data.getStringExtra(Clients_List.Key_Address);
      scity = "" + data.getStringExtra(Clients_List.Key_city);
      sMobile = "" + data.getStringExtra(Clients_List.Key_Mobile);

      txtAccountName.setText(sAccountName);

      String gst = "" + sGSTNo;

      // With mobile M and GST G the line reads "GSTNo.: G,  Mobile: M"; with only M it is "Mobile:
      // M". With no mobile, gst keeps the bare GST number.
      if (!sMobile.equals("") && !sMobile.toLowerCase().equals("null")) {
        if (!gst.equals("") && !gst.toLowerCase().equals("null")) {
          gst = "GSTNo.: " + gst + ",  Mobile: " + sMobile;
        } else {
          gst = "Mobile: " + sMobile;
        }
      }

      if (gst.equals("") || gst.toLowerCase().equals("null")) {
        txtGst.setVisibility(View.GONE);
      } else {
        txtGst.setText(gst);
        txtGst.setVisibility(View.VISIBLE);
      }

      String ad = "" + sAddress;

      // The city is appended only when the address does not already contain it, ignoring case.
      // Address "12 Main Rd" with city "Rome" gives "12 Main Rd, Rome", while "12 main rd, rome"
      // stays as it is. An empty or "null" address becomes just the city.
      if (!scity.equals("") && !scity.toLowerCase().equals("null")) {
        if (!ad.toLowerCase().contains(scity.toLowerCase())) {
          if (!ad.equals("") && !ad.toLowerCase().equals("null")) {
            ad += ", " + scity;
          } else {
            ad = scity;
          }
        }
      }

      if (!ad.equals("") && !ad.toLowerCase().equals("null")) {
        txtAddress.setText(ad);
        txtAddress.setVisibility(View.VISIBLE);
      } else {
        txtAddress.setVisibility(View.GONE);
      }
    } else if ((requestCode == RequestCodeProduct) && (resultCode == RESULT_OK)) {
      // txtProductName and edRate were last bound by the open ItemDialog, so this branch fills
      // that dialog's fields.
      sProductName = data.getStringExtra(Product_List.Key_ProductName);
      sProductCode = data.getStringExtra(Product_List.Key_ProductCode);
      sProductId = data.getStringExtra(Product_List.Key_ProductId);
      sSale_rate = data.getStringExtra(Product_List.Key_Sale_rate);
      Log.e("sSale_rate", "-" + sSale_rate);

      txtProductName.setText(sProductName);

      // A rate that fails to parse stays 0, which clears the rate field below.
      float fSale_rate = 0;

      try {
        fSale_rate = Float.parseFloat(sSale_rate);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }

      if (fSale_rate > 0) {
        // Setting edRate fires its TextWatcher, so the dialog's amount line updates too.
        edRate.setText(decimalFormat.format(fSale_rate));
      } else {
        edRate.setText("");
      }
    }
  }

  /**
   * Shows a DatePicker in an AlertDialog. isLR selects whether sLRDate or sOrderDate receives the
   * picked date, and txt shows it.
   */
  public void myDatePicker(final TextView txt, final Boolean isLR) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    final DatePicker datePicker = new DatePicker(this);
    builder.setTitle("Set Date");
    builder.setView(datePicker);
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {

        int curYear = datePicker.getYear();
        int curMonth = datePicker.getMonth();
        int curDay = datePicker.getDayOfMonth();
        // DatePicker months are zero-based, so month index 2 becomes 3 before the day-month-year
        // string is built.
        curMonth += 1;

        Date date = ConvertDate.getDateFromDMY(curDay + "-" + curMonth + "-" + curYear);
        // A date rejected by ConvertDate.isValidDate leaves both the stored string and txt
        // unchanged.
        if (ConvertDate.isValidDate(getApplicationContext(), date)) {
          if (isLR) {
            sLRDate = ConvertDate.getDateToYMD(date);
          } else {
            sOrderDate = ConvertDate.getDateToYMD(date);
          }
          txt.setText(ConvertDate.getDateToDMY(date));
        } else {
          ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", 1);
        }

      }
    });
    builder.show();
  }

  /**
   * Collects one product line. Product_List replies to the activity, not to this dialog, so the
   * picked product is passed through the activity's sProduct fields and its txtProductName and
   * edRate views.
   */
  public class ItemDialog extends Dialog {
    public Context c;
    LinearLayout layAdd, layCancel;
    TextView txtDTitle, txtAmountD;
    RelativeLayout layProductName;
    TextInputLayout edLayRate;
    TextInputEditText edQty;
    String sQty = "", sRate = "";

    public ItemDialog(Activity a) {
      super(a, R.style.MYDIALOG);
      this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.add_order_item_dialog);

      RelativeLayout layMain = findViewById(R.id.layMain);
      layProductName = findViewById(R.id.layProductName);
      layCancel = findViewById(R.id.layCancel);
      layAdd = findViewById(R.id.layAdd);
      edLayRate = findViewById(R.id.edLayRate);
      txtDTitle = findViewById(R.id.txtDTitle);
      txtAmountD = findViewById(R.id.txtAmountD);
      // These assign the activity's txtProductName and edRate fields to this dialog's views. Each
      // new dialog rebinds them, so onActivityResult always writes to the latest one.
      txtProductName = findViewById(R.id.txtProductName);
      edQty = findViewById(R.id.edQty);
      edRate = findViewById(R.id.edRate);

      layCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });

      // Clears any earlier pick so layAdd demands a product chosen in this dialog.
      sProductName = "";
      sProductCode = "";
      sProductId = "";
      sSale_rate = "";

      edLayRate.setVisibility(View.VISIBLE);

      edRate.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // The amount line is recomputed on each edit of the rate.
          callAmount();
        }
      });

      edQty.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // The amount line is recomputed on each edit of the quantity.
          callAmount();
        }
      });

      layProductName.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Order_Page.this, Product_List.class);
          startActivityForResult(intent, RequestCodeProduct);
        }
      });

      layAdd.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          sQty = edQty.getText().toString();
          sRate = edRate.getText().toString();

          // Checks run in this order: product, then quantity, then rate. Only a missing quantity
          // gets an inline field error.
          if (!sProductId.equals("")) {
            if (!sQty.equals("")) {
              if (!sRate.equals("")) {
                HashMap<String, String> map = new HashMap<>();
                map.put(Product_List.Key_ProductId, sProductId);
                map.put(Product_List.Key_ProductName, sProductName);
                map.put(Product_List.Key_ProductCode, sProductCode);
                // The rate is stored as typed and is reformatted by CalculateAsync.
                map.put(Product_List.Key_Sale_rate, sRate);
                map.put(Key_Qty, sQty);
                // A placeholder; CalculateAsync overwrites it with quantity times rate.
                map.put(Key_Amount, "0");
                itemArray.add(map);
                // The dialog closes before the totals and list are rebuilt from the grown
                // itemArray.
                dismiss();
                callCalculate();
              } else {
                ToastMsg.mToastMsg(getApplicationContext(), "No rate found in product", 1);
              }
            } else {
              edQty.setError("Please Enter Quantity");
              edQty.requestFocus();
            }
          } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Product", 1);
          }
        }
      });

    }

    /**
     * An empty or unparsable entry counts as 0. Rate 12.5 with quantity 4 shows "Amount: 50",
     * while any zero product clears the line.
     */
    public void callAmount() {
      String aRate = "", aQty = "";
      float fRate = 0, fQty = 0, fAmount = 0;
      try {
        aRate = edRate.getText().toString();
        aQty = edQty.getText().toString();
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        fRate = Float.parseFloat(aRate);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }

      try {
        fQty = Float.parseFloat(aQty);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }

      fAmount = fRate * fQty;

      if (fAmount > 0) {
        txtAmountD.setText("Amount: " + decimalFormat.format(fAmount));
      } else {
        txtAmountD.setText("");
      }
    }

  }

  /**
   * Removes the row at poss and rebuilds totals and list. ArrayList.remove throws
   * IndexOutOfBoundsException if poss is outside the list.
   */
  public void deleteItem(int poss) {
    itemArray.remove(poss);
    callCalculate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    TempData.Activity_Array.remove(this);
    // cancel(true) makes AsyncTask skip onPostExecute, so no callback touches this activity's
    // views after it is destroyed.
    if (!calculateAsync.isCancelled()) {
      calculateAsync.cancel(true);
    }
    if (!saveAsynTask.isCancelled()) {
      saveAsynTask.cancel(true);
    }
    // A cancelled save never reaches onPostExecute, so its dialog is closed here.
    if (saveAsynTask.pd != null) saveAsynTask.pd.dismiss();
  }

  /**
   * Cancels any earlier run and starts a fresh instance, whose totals begin at zero.
   */
  public void callCalculate() {
    if (!calculateAsync.isCancelled()) {
      calculateAsync.cancel(true);
    }
    calculateAsync = new CalculateAsync();
    MyAsync.callAsync(calculateAsync);
  }

  /**
   * Same pattern as callCalculate: a new instance is needed for each save, since an AsyncTask runs
   * only once.
   */
  public void callSaveAsync() {
    if (!saveAsynTask.isCancelled()) {
      saveAsynTask.cancel(true);
    }
    saveAsynTask = new SaveAsynTask();
    MyAsync.callAsync(saveAsynTask);
  }

  /**
   * One map per order line, holding product id, name, code, rate, quantity and amount as strings.
   */
  ArrayList<HashMap<String, String>> itemArray = new ArrayList<>();
  boolean isShowItem = false;

  /**
   * Keeps at most two decimals and drops trailing zeros. For example 3.456 gives "3.46" and 10.0
   * gives "10". Its symbols are fixed, so the rates it writes parse back in every locale.
   */
  DecimalFormat decimalFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));

  /**
   * Recomputes every line and the order totals in the background. It then refreshes the list and
   * the stored total strings on the main thread.
   */
  private class CalculateAsync extends AsyncTask<Void, Void, Void> {

    float fTotalQty = 0, fTotalAmount = 0, fTotalRate = 0;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
      for (int i = 0; i < itemArray.size(); i++) {
        HashMap<String, String> map = itemArray.get(i);
        String aQty = map.get(Key_Qty);
        String aRate = map.get(Product_List.Key_Sale_rate);
        float fQty = 0, fRate = 0, fAmount = 0;

        try {
          fQty = Float.parseFloat(aQty);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          fRate = Float.parseFloat(aRate);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }

        fTotalQty += fQty;
        // The rate total is a plain sum of line rates; lines at 10 and 5 give 15.
        fTotalRate += fRate;
        fAmount = fQty * fRate;
        fTotalAmount += fAmount;

        // Rate and amount are written back in decimalFormat form. Quantity 3 at rate "10.50"
        // stores rate "10.5" and amount "31.5".
        map.put(Product_List.Key_Sale_rate, decimalFormat.format(fRate));
        map.put(Key_Amount, decimalFormat.format(fAmount));

        itemArray.set(i, map);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

      // Any items force the list open and fill the visible totals; an empty list hides it.
      if (itemArray.size() > 0) {
        isShowItem = true;
        layItems.setVisibility(View.VISIBLE);
        txtQtyTT.setText(decimalFormat.format(fTotalQty));
        txtRateTT.setText(decimalFormat.format(fTotalRate));
        txtAmountTT.setText(decimalFormat.format(fTotalAmount));
      } else {
        isShowItem = false;
        layItems.setVisibility(View.GONE);
      }

      setVisibility();

      // SaveAsynTask sends these strings as TotalQty and TotalAmount.
      sTotalQty = decimalFormat.format(fTotalQty);
      sTotalAmount = decimalFormat.format(fTotalAmount);
      sTotalRate = decimalFormat.format(fTotalRate);

      // A new adapter is built over the same itemArray on each run.
      Order_Item_List_Adapter adapter = new Order_Item_List_Adapter(Order_Page.this, itemArray, false);
      adapter.notifyDataSetChanged();
      listViewItem.setAdapter(adapter);
    }
  }


  String sTotalQty = "", sTotalAmount = "", sTotalRate = "";
  String sNarration = "";
  boolean isPreview = false;

  String sLRNo = "", sLRDate = "";


  /**
   * Sends the order to the service in the background, behind a modal progress dialog, and routes
   * the reply in onPostExecute.
   */
  private class SaveAsynTask extends AsyncTask<Void, Void, Void> {

    ProgressDialog pd;
    String Result = "";

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      pd = new ProgressDialog(Order_Page.this);
      pd.setMessage("Please Wait...");
      pd.setCancelable(false);
      pd.setCanceledOnTouchOutside(false);
      pd.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

      String sProductId = "", sQuantity = "", sRate = "", sDiscrate = "", sAmount = "", sQty2 = "", sProductline = "";

      // Builds one '#'-joined string per column, with no leading separator. Two lines with ids 7
      // and 9 and quantities 2 and 1 give ProductId "7#9", Quantity "2#1", Discrate "0#0" and Qty2
      // "0#0".
      for (int i = 0; i < itemArray.size(); i++) {
        if (i == 0) {
          sProductId = itemArray.get(i).get(Product_List.Key_ProductId);
          sQuantity = itemArray.get(i).get(Key_Qty);

          sRate = itemArray.get(i).get(Product_List.Key_Sale_rate);

          sAmount = itemArray.get(i).get(Key_Amount);
          sProductline = "";
          sDiscrate = "0";
          sQty2 = "0";
        } else {
          sProductId += "#" + itemArray.get(i).get(Product_List.Key_ProductId);
          sQuantity += "#" + itemArray.get(i).get(Key_Qty);
          sQty2 += "#0";

          sRate += "#" + itemArray.get(i).get(Product_List.Key_Sale_rate);

          sProductline += "#";
          sDiscrate += "#0";
          sAmount += "#" + itemArray.get(i).get(Key_Amount);
        }
      }

      List nameValuePair = new ArrayList<>();
      nameValuePair.add(OB.SetData("T_id", "0"));
      nameValuePair.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
      nameValuePair.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
      nameValuePair.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
      nameValuePair.add(OB.SetData("Vch_id", Vch_id));
      nameValuePair.add(OB.SetData("Book_code", ""));
      nameValuePair.add(OB.SetData("Vch_no", "0"));
      nameValuePair.add(OB.SetData("ModDate", sOrderDate));
      nameValuePair.add(OB.SetData("Vch_date", sOrderDate));
      nameValuePair.add(OB.SetData("AccountId", sAccountId));
      nameValuePair.add(OB.SetData("Item_ParentId", "0"));
      nameValuePair.add(OB.SetData("Narration", sNarration));

      nameValuePair.add(OB.SetData("ProductId", sProductId));
      nameValuePair.add(OB.SetData("Quantity", sQuantity));
      nameValuePair.add(OB.SetData("Rate", sRate));
      nameValuePair.add(OB.SetData("Discrate", sDiscrate));
      nameValuePair.add(OB.SetData("Amount", sAmount));
      nameValuePair.add(OB.SetData("Qty2", sQty2));

      nameValuePair.add(OB.SetData("TotalQty", sTotalQty));
      // TotalQty and TotalAmount come from the last CalculateAsync run, so they match itemArray
      // only if that run finished after the last add or delete.
      nameValuePair.add(OB.SetData("TotalAmount", sTotalAmount));

      nameValuePair.add(OB.SetData("LT", ""));
      nameValuePair.add(OB.SetData("AT", ""));

      Log.e("Order Parameter", "-" + nameValuePair.toString());
      // The payload is the parameter list's toString() text.
      Result = GetDataFromSVC.GetData("EN", nameValuePair.toString(), "storeSaveOrder");
      Log.e("Order Save Result", "-" + Result);
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      try {

        // Wrapped in try so a failed dismiss does not stop the reply handling below.
        if (pd.isShowing()) {
          pd.dismiss();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Success is any reply containing "saved", ignoring case. The "#saved#" marker and line
      // breaks are stripped, so "123#saved#\r\n" leaves "123". That text is passed on as the
      // transaction id.
      if (Result.toLowerCase().contains("saved")) {
        Result = Result.replaceAll("#saved#", "").replaceAll("\n", "").replaceAll("\r", "");

        if (isPreview) {

          TempData.setPrintData(Result, "salesorder", "Sales Order", Vch_id);
          MyIntent.Goto(Order_Page.this, PrintView_Activity.class);
          // The order page closes once the print view is launched.
          finish();
        } else {
          SavedDialog cdd = new SavedDialog(Order_Page.this, Result, Vch_id);
          cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
          cdd.setCanceledOnTouchOutside(false);
          cdd.setCancelable(false);
          cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
          cdd.show();
        }

        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", 1);
      } else {
        ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
      }

    }
  }

  /**
   * Shown after a plain save. It fetches and displays the voucher number. Exit restarts a blank
   * Order_Page, and Preview opens the print view for the saved transaction.
   */
  public class SavedDialog extends Dialog {
    public Context c;

    TextView txtDTitle, txtDTitle1, txtDText;
    LinearLayout layExit, layPreview;
    String sTID = "";
    /**
     * Overwritten by the constructor's argument.
     */
    String sVch_id = "16";

    public SavedDialog(Activity a, String sTID, String sVch_id) {
      super(a, R.style.MYDIALOG);
      this.c = a;
      this.sTID = sTID;
      this.sVch_id = sVch_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.saved_dialog2);

      layExit = findViewById(R.id.layExit);
      layPreview = findViewById(R.id.layPreview);
      txtDTitle = findViewById(R.id.txtDTitle);
      txtDTitle1 = findViewById(R.id.txtDTitle1);

      txtDText = findViewById(R.id.txtDText);
      txtDTitle1.setText("Order Number:");
      txtDText.setText("Order Successfully Saved");

      layExit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss();
          // Starting a new Order_Page and finishing this one gives an empty form.
          // overridePendingTransition(0, 0) removes the switch animation.
          Intent intent = new Intent(Order_Page.this, Order_Page.class);

          Bundle bundle = new Bundle();
          bundle.putString("VCHID", Vch_id);
          intent.putExtras(bundle);

          startActivity(intent);
          finish();
          overridePendingTransition(0, 0);
        }
      });
      layPreview.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          TempData.setPrintData(sTID, "salesorder", "Sales Order", sVch_id);
          MyIntent.Goto(Order_Page.this, PrintView_Activity.class);
          dismiss();
          finish();
        }
      });

      // Fetches the voucher number each time the dialog is created.
      new GetDetailsAsync().execute();
    }


    private class GetDetailsAsync extends AsyncTask<Void, Void, Void> {

      ProgressDialog pd;
      String Result = "", VchNo = "";

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(Order_Page.this);
        pd.setMessage("Please Wait...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
      }

      @Override
      protected Void doInBackground(Void... params) {
        List nameValuePair = new ArrayList<>();
        nameValuePair.add(OB.SetData("T_id", sTID));
        nameValuePair.add(OB.SetData("Vch_id", sVch_id));
        nameValuePair.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
        nameValuePair.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
        nameValuePair.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

        // VchNo takes the value from the last element of the "ECOUNT" array. An unparsable reply
        // or a missing key is caught, leaving VchNo "" and the title blank.
        Result = GetDataFromSVC.GetData("ED", nameValuePair.toString(), "sqlspA_GetVchNo");
        JSONObject jsonObject;
        try {
          jsonObject = new JSONObject(Result);

          if (jsonObject.has("ECOUNT")) {
            JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject jsonObject1 = jsonArray.getJSONObject(i);
              VchNo = jsonObject1.getString("VchNo");
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        try {
          if (pd.isShowing()) {
            pd.dismiss();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // The title shows the fetched voucher number under the "Order Number:" label.
        txtDTitle.setText("" + VchNo);

      }
    }

  }

}
