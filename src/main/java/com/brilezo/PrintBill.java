package com.brilezo;

import android.os.Bundle;

/**
 * Prints one bill: the bill of TempData.invoiceListMap (set by ListOfBill or Generate_Bill) goes
 * to PrintView_Activity as its print data.
 */
public class PrintBill extends PrintView_Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Vch_id 13 is the tax invoices' voucher, as Generate_Bill saves them.
    String id = "" + TempData.invoiceListMap.get(ListOfBill.Key_T_id);
    TempData.setPrintData(id, "invoice", "Invoice", "13");
    super.onCreate(savedInstanceState);
  }
}
