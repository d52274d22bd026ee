package com.brilezo;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.utils.GetDataFromSVC;
import com.utils.MyAsync;
import com.utils.MySession;
import com.utils.OB;
import com.utils.URLString;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Shows the PDF that the service makes of one saved document, the one TempData.setPrintData
 * names (id, page name, file name, Vch_id). The pages, print and share are DoCommission's; only
 * the fetch differs and the month picker is hidden.
 */
public class PrintView_Activity extends DoCommission {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    layMonthYear.setVisibility(View.GONE);
  }

  /**
   * Fetches the document in place of the month's commission report.
   */
  @Override
  public void callData() {
    MyAsync.callAsync(dataAsync = new PrintAsync());
  }

  /** DoCommission's fetch with its dialog and page rendering; only the call and the file name differ. */
  private class PrintAsync extends DataAsync {

    @Override
    protected Void doInBackground(Void... unused) {
      List<String> args = new ArrayList<String>();
      args.add(OB.SetData("Id", TempData.sPrintID));
      args.add(OB.SetData("PageName", TempData.sPrintPageName));
      args.add(OB.SetData("Vch_id", TempData.sPrintVchID));
      args.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
      args.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
      String strResult = GetDataFromSVC.GetData("PDF", args.toString(), "sqlspGetPrint");
      try {
        // Same reply as the commission report: the first object's ColumnData is the PDF in base64.
        String colData = new JSONArray(strResult).getJSONObject(0).getString("ColumnData");
        String path = URLString.getPrintPath(getApplicationContext()) + "/"
            + (TempData.sPrintFileName + " " + TempData.sPrintID).replaceAll("/", "_") + ".pdf";
        FileOutputStream stream = new FileOutputStream(path);
        stream.write(Base64.decode(colData, Base64.NO_WRAP));
        stream.close();
        filePath = path;
      } catch (Exception e) {
        Log.e("Error", e.toString());
      }
      return null;
    }
  }
}
