/*
 * Shows one month's commission report as PDF pages. It builds a month's date range, fetches the
 * report from the service, writes the Base64 payload to a PDF file, renders each page to a bitmap
 * and lists the bitmaps through Show_Book_Adapter. The screen opens on the current month, and
 * choosing a month in the picker resets strStartDate and strEndDate and calls callData again.
 * DataAsync writes the file and stores its path in the shared filePath field, then starts
 * PDfRenderAsync, which reads filePath and fills bitmapArray. The print and share buttons pass
 * that same file to other apps, or show a toast while filePath is empty.
 */
package com.brilezo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.utils.ConvertDate;
import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.SetStatusBar;
import com.utils.ToastMsg;
import com.utils.URLString;
import com.utils.ZoomListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoCommission extends AppCompatActivity {

  TextView  txtMonthYear;
  RelativeLayout  layMonthYear;

  /**
   * The current fetch task. callData replaces it with a fresh instance each time, because an
   * AsyncTask instance can execute only once.
   */
  DataAsync dataAsync;
  /**
   * First and last day of the requested month in yyyy-MM-dd form, always set together just before
   * callData.
   */
  String strEndDate = "", strStartDate = "";

  /**
   * Set only when the picker's Done button is pressed; the month is 1 to 12, not Calendar's
   * 0-based month.
   */
  int iMonth = 0, iYear = 0;
  ImageView imgPrint,imgShare;
  ZoomListView listView;
  Show_Book_Adapter show_book_adapter;

  /**
   * Shared by the fetch task, which clears and sets it, the render task, which reads it, and both
   * buttons.
   */
  String filePath = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.do_commission);
    SetStatusBar.set(this, R.color.colorPrimaryDark);

    // Registers this screen in TempData.Activity_Array; onDestroy removes it again.
    TempData.Activity_Array.add(this);
    layMonthYear = findViewById(R.id.layMonthYear);
    txtMonthYear = findViewById(R.id.txtMonthYear);
    dataAsync = new DataAsync();
    // These values are overwritten near the end of onCreate before the first fetch.
    strStartDate = ConvertDate.getCurrendDateYMD2();
    strEndDate = ConvertDate.getCurrendDateYMD2();

    imgPrint=findViewById(R.id.imgPrint);
    imgShare=findViewById(R.id.imgShare);
    listView = findViewById(R.id.listView);

    layMonthYear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        monthYearPicker();
      }
    });
//------------------------------------------------------------------PrintClick--------------------------------------------------
    imgPrint.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // filePath is empty until a fetch has written the report's file.
        if(!filePath.equals("")){

          // Other apps read the file through this app's FileProvider, with a read grant on the
          // intent, as a content:// Uri.
          File file = new File(filePath);
          Intent target = new Intent(Intent.ACTION_VIEW);
          // The authority must match the provider declared in the manifest, and the file must lie
          // under one of its configured paths, or getUriForFile throws.
          target.setDataAndType(FileProvider.getUriForFile(DoCommission.this, getPackageName() + ".fileprovider", file),"application/pdf");
          // NO_HISTORY keeps the viewer out of the back stack, so returning lands on this screen.
          target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

          startActivity(target);
        }
        else {
          ToastMsg.mToastMsg(getApplicationContext(),"No File For Print",1);
        }
      }
    });

    //------------------------------------------------------------------ShareClick--------------------------------------------------
    imgShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(!filePath.equals("")){

          Intent i = new Intent(Intent.ACTION_SEND);

          File file = new File(filePath);

          // If the file has been deleted since the fetch, nothing happens and no toast is shown.
          if (file.exists()) {
            i.setType("application/pdf");
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DoCommission.this, getPackageName() + ".fileprovider", file));
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(Intent.EXTRA_SUBJECT, "");
            i.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(i, "Share File"));

          }
        }
        else {
          ToastMsg.mToastMsg(getApplicationContext(),"No File For Share",1);
        }
      }
    });

    // The range starts on day 01 of the current month; getLastDayOfTheMonth derives the end, and
    // the first fetch starts at once.
    strStartDate=ConvertDate.getCurrentYear()+"-"+ConvertDate.getCurrentMonth()+"-01";
    strStartDate=ConvertDate.sameYMD(strStartDate);
    strEndDate=getLastDayOfTheMonth(strStartDate);
    callData();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    TempData.Activity_Array.remove(this);
    // Cancelling stops onPostExecute from running, so the task cannot start a render after the
    // screen is gone.
    if (!dataAsync.isCancelled()) {
      dataAsync.cancel(true);
    }
    // A cancelled fetch never reaches onPostExecute, so its dialog is closed here.
    if (dataAsync.pd != null) dataAsync.pd.dismiss();
  }

  public void callData() {
    // A task still running is cancelled so that its onPostExecute cannot start a render for the
    // month it was fetching.
    if (!dataAsync.isCancelled()) dataAsync.cancel(true);
    dataAsync = new DataAsync();
    MyAsync.callAsync(dataAsync);
  }

  /**
   * Opens a dialog with month and year wheels preset to today. Done refetches for the chosen
   * month, and Cancel leaves the current report as it is.
   */
  public void monthYearPicker() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = getLayoutInflater().inflate(R.layout.month_year_picker_dialog, null);
    builder.setTitle("Select Month Year");
    builder.setView(view);
    final NumberPicker month_picker = view.findViewById(R.id.month_picker);
    final NumberPicker year_picker = view.findViewById(R.id.year_picker);

    Calendar current_cal = Calendar.getInstance();
    int iCurrentYear = current_cal.get(Calendar.YEAR);
    int iCurrentMonth = current_cal.get(Calendar.MONTH) + 1;

    // The picker starts at the current year; a hundred years either side can be chosen.
    year_picker.setMaxValue(iCurrentYear + 100);
    year_picker.setMinValue(iCurrentYear - 100);
    year_picker.setValue(iCurrentYear);
    // With wrapping, scrolling past the top year continues from the bottom year.
    year_picker.setWrapSelectorWheel(true);
    year_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker numberPicker, int i, int i1) {
        Log.d("Year Pick", "onValueChange: ");
      }
    });

    month_picker.setMaxValue(12);
    month_picker.setMinValue(1);
    month_picker.setWrapSelectorWheel(true);
    month_picker.setValue(iCurrentMonth);
    // The twelve names map onto values 1 to 12, so index 0 labels value 1 and the picked value is
    // the calendar month number.
    month_picker.setDisplayedValues(new String[]{
        "January", "February", "March", "April",
        "May", "June", "July", "August", "September", "October",
        "November", "December"});
    month_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
      @Override
      public void onValueChange(NumberPicker numberPicker, int i, int i1) {
        Log.d("Year Pick", "onValueChange: ");
      }
    });

    builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Log.e("Year Pick", "onClick: " + year_picker.getValue());
        Log.e("Month Pick", "onClick: " + month_picker.getValue());
        iMonth = month_picker.getValue();
        iYear = year_picker.getValue();
        // Shows numbers only, for example month 3 appears as "3 - " followed by the year.
        txtMonthYear.setText(iMonth + " - " + iYear);
        // Month 3 gives the year followed by "-3-01"; sameYMD then formats it before the last day
        // is computed from it.
        strStartDate = iYear + "-" + iMonth + "-01";
        strStartDate = ConvertDate.sameYMD(strStartDate);
        strEndDate = getLastDayOfTheMonth(strStartDate);
        callData();
      }
    });

    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Returns the last day of the month that contains the given yyyy-MM-dd date. It moves one month
   * ahead, sets day 1 and steps back one day: a February start in a leap year goes to March 1 and
   * back to the 29th, and an April start ends on the 30th. Unparseable input returns "".
   */
  public static String getLastDayOfTheMonth(String dateStringFormat) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    Date cDate;
    String formateDate = "";
    try {
      cDate = sdf.parse(dateStringFormat);
      Calendar lastDay = Calendar.getInstance();
      lastDay.setTime(cDate);
      lastDay.add(Calendar.MONTH, 1);
      lastDay.set(Calendar.DAY_OF_MONTH, 1);
      lastDay.add(Calendar.DATE, -1);
      formateDate = sdf.format(lastDay.getTime());
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return formateDate;
  }

  /**
   * Runs the fetch: it shows a blocking progress dialog, calls the service off the UI thread,
   * writes the PDF, then hands over to PDfRenderAsync.
   */
  class DataAsync extends AsyncTask<Void, Void, Void> {
    /**
     * Null until onPreExecute runs, which is why onDestroy checks it before dismissing.
     */
    ProgressDialog pd;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      pd = new ProgressDialog(DoCommission.this);
      pd.setMessage("Please Wait...");
      // The user cannot close the dialog; only onPostExecute or onDestroy close it.
      pd.setCancelable(false);
      pd.setCanceledOnTouchOutside(false);
      pd.show();
      // Cleared first so the buttons report no file while the fetch runs, and the render finds no
      // path if the write fails.
      filePath = "";
    }

    @Override
    protected Void doInBackground(Void... Id) {
      try {
        List<String> args = new ArrayList<String>();
        args.add(OB.SetData("StartDate", strStartDate));
        args.add(OB.SetData("EndDate", strEndDate));
        // The account, financial-year, branch and user ids all come from the stored session.
        args.add(OB.SetData("AccountId", MySession.getAccountId(getApplicationContext())));
        args.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
        args.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
        args.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

        Log.e("DoComm Para", "-" + args.toString());
        // The argument list is sent in its toString form. The reply must be a JSON array whose
        // first object holds the Base64 PDF under ColumnData; any other shape throws and is logged
        // below.
        String strResult = GetDataFromSVC.GetData("PDCOM", args.toString(), "sqlspGetInvoiceList");
        Log.e("DoComm Result", "-" + strResult);

        try {
          JSONArray jsonArray = new JSONArray(strResult);
          JSONObject jsonObject = jsonArray.getJSONObject(0);
          String colData = jsonObject.getString("ColumnData");

          // The file name comes from the bill number and voucher date held in
          // TempData.invoiceListMap, not from the chosen month. A "/" in either would be read as a
          // directory, so each becomes "_".
          String bChNo = TempData.invoiceListMap.get(ListOfBill.Key_BVch_no);
          String vchDate = TempData.invoiceListMap.get(ListOfBill.Key_Vch_date);
          String strPath = (bChNo + " " + ConvertDate.yyTOdd2(vchDate)).replaceAll("/", "_");
          String path = URLString.getPrintPath(getApplicationContext()) + "/" + strPath + ".pdf";
          FileOutputStream stream = new FileOutputStream(path);
          // Malformed Base64 makes decode throw IllegalArgumentException, which the inner catch
          // logs, and filePath stays empty.
          stream.write(Base64.decode(colData, Base64.NO_WRAP));
          stream.close();
          // Named only after a good write: every month shares the file name, so a failed one
          // must not show the month written before it.
          filePath = path;
        } catch (Exception e) {
          Log.e("Error", e.toString());
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      if (pd.isShowing()) pd.dismiss();

      // Rendering runs even if the fetch failed; with no report filePath is empty and no pages show.
      PDfRenderAsync pDfRenderAsync = new PDfRenderAsync();
      pDfRenderAsync.execute();
    }
  }

  /**
   * Replaced by a new list at the start of each render, so an adapter built earlier keeps its own
   * list.
   */
  ArrayList<Bitmap> bitmapArray = new ArrayList<>();
  /**
   * Turns the PDF at filePath into one bitmap per page off the UI thread, then shows the bitmaps
   * in listView.
   */
  private class PDfRenderAsync extends AsyncTask<Void, Void, Void> {
    int mPagesCount = 0;
    PdfRenderer pdfRenderer;
    float dpHeight, dpWidth;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
      // The screen size in dp is converted back to pixels. At 480 dpi the density is 3, so 2400 px
      // becomes 800 dp and then 800 × 480 / 160 = 2400 px again.
      dpHeight = convertDpToPixel(displayMetrics.heightPixels / displayMetrics.density, getApplicationContext());
      dpWidth = convertDpToPixel(displayMetrics.widthPixels / displayMetrics.density, getApplicationContext());
      bitmapArray = new ArrayList<>();
    }

    /**
     * Multiplies by densityDpi / 160, the number of pixels in one dp; at 320 dpi, 10 dp gives 20
     * px.
     */
    public float convertDpToPixel(float dp, Context context) {
      return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    protected Void doInBackground(Void... ID) {
      // PdfRenderer exists only from API 21; on older devices nothing is rendered and the list is
      // empty.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Log.e("FilePath", "-" + filePath);
        File file = new File(filePath);
        // When no report was written, the file is absent and no pages are rendered.
        if (file.exists()) {
          ParcelFileDescriptor fileDescriptor = null;
          try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            mPagesCount = pdfRenderer.getPageCount();
          } catch (IOException e) {
            e.printStackTrace();
          }

          for (int i = 0; i < mPagesCount; i++) {
            PdfRenderer.Page page = pdfRenderer.openPage(i);
            // Page sizes are in points, one pixel per point. At four bytes per pixel an A4 page of
            // 595 × 842 takes about 2 MB.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // PdfRenderer allows only one open page at a time, so each page is closed before the
            // next is opened.
            page.close();
            bitmapArray.add(bitmap);
          }
          // Closing the renderer also closes the file descriptor it was given.
          if (pdfRenderer != null) pdfRenderer.close();
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);

      // A new adapter over the freshly filled list replaces the previous month's pages.
      Show_Book_Adapter adapter = new Show_Book_Adapter(DoCommission.this, bitmapArray);
      adapter.notifyDataSetChanged();
      listView.setAdapter(adapter);

    }
  }
}
