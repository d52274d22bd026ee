/*
 * Home screen that greets the account from the session and opens the other screens from its tiles.
 * The commission tile's visibility follows a session flag; at startup the stored flag is applied,
 * then DataAsync fetches a text file from the web URL, stores the reply through MySession and
 * reapplies the flag. ForgotPasswordDialog validates old, new and confirmation passwords, sends
 * them to the service in AddAsyncTask and reports the outcome with a toast. The activity adds
 * itself to TempData.Activity_Array on create and removes itself on destroy.
 */
package com.brilezo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.utils.GetDataFromSVC;
import com.utils.GetDataFromUrl;
import com.utils.MyAsync;
import com.utils.MyIntent;
import com.utils.MySession;
import com.utils.OB;
import com.utils.SetStatusBar;
import com.utils.ToastMsg;
import com.utils.URLString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity {

    LinearLayout layBillList,layStock,layTodayList,layForgotPass,layOrder;
    LinearLayout layDoCommission;
    TextView txtCompany;
    ImageView imgLogo;
    DataAsync dataAsync;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        SetStatusBar.set(Dashboard.this, R.color.colorPrimaryDark);
        // Registered in the shared activity list; onDestroy removes it again.
        TempData.Activity_Array.add(Dashboard.this);
        dataAsync=new DataAsync();

        txtCompany=findViewById(R.id.txtCompany);

        layStock=findViewById(R.id.layStock);
        layBillList=findViewById(R.id.layBillList);
        layTodayList=findViewById(R.id.layTodayList);
        layForgotPass=findViewById(R.id.layForgotPass);
        layDoCommission=findViewById(R.id.layDoCommission);
        layOrder=findViewById(R.id.layOrder);
        imgLogo=findViewById(R.id.imgLogo);

        txtCompany.setText("Welcome\n   "+ MySession.getDOAccountName(getApplicationContext()));
        // Both tiles start hidden; the commission tile's real visibility is set by setDUComission
        // below, while the order tile stays hidden.
        layDoCommission.setVisibility(View.GONE);
        layOrder.setVisibility(View.GONE);
        imgLogo.setImageResource(R.drawable.logo_dishant);

        layDoCommission.setVisibility(View.VISIBLE);

        layStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Dashboard.this,StockList.class);
            }
        });


        layBillList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Dashboard.this,ListOfBill.class);
            }
        });

        layTodayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Dashboard.this,TodayRate.class);
            }
        });

        layDoCommission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Dashboard.this,DoCommission.class);
            }
        });

        layOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyIntent.Goto(Dashboard.this,Order_Page.class);
            }
        });

        layForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordDialog cdd = new ForgotPasswordDialog(Dashboard.this);
                // Transparent window background so only the dialog layout's own drawing shows; the
                // dialog can be closed by back or an outside touch.
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(true);
                cdd.setCancelable(true);
                cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                cdd.show();
            }

        });

        // Applies the stored flag immediately, then fetches a fresh one.
        setDUComission(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        TempData.Activity_Array.remove(this);
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }



    /**
     * Cancels any earlier fetch and starts a new task instance, since an AsyncTask can run only
     * once.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }


    /**
     * DataAsync calls this with false after storing the fetched value, so showing the tile never
     * triggers another fetch.
     */
    public void setDUComission(boolean isRefresh){
        layDoCommission.setVisibility(View.GONE);
        final boolean isCommission=MySession.getIsDoCommission(getApplicationContext());
        if(isCommission){
            layDoCommission.setVisibility(View.VISIBLE);
        }
        if(isRefresh){
            callData();
        }
    }


    private class DataAsync extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The raw reply text is passed to setIsDoCommission, and setDUComission reads it back
            // through getIsDoCommission.
            String URL=URLString.WebURL+"/com.txt";
            String Result= GetDataFromUrl.GetData(URL);

            Log.e("scom","scommm-"+Result);
            MySession.setIsDoCommission(getApplicationContext(),Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            setDUComission(false);
        }
    }


    /**
     * Inner, non-static dialog, so it uses Dashboard's application context and activity for its
     * toasts and progress dialog.
     */
    public class ForgotPasswordDialog extends Dialog {
        public Context c;
        TextInputEditText edOldPassword,edNewPassword,edConfirmPassword;
        LinearLayout layChange,layMain2;
        RelativeLayout layMain;
        AddAsyncTask addAsyncTask;
        String strOldPass="",strNewPass="",strConfirmPass="";


        public ForgotPasswordDialog(Activity a) {
            super(a,R.style.MYDIALOG);
            this.c = a;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Resizes the dialog when the keyboard opens so the password fields stay reachable.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            setContentView(R.layout.forgot_password_dialog);


            layChange=findViewById(R.id.layChange);
            layMain2=findViewById(R.id.layMain2);
            layMain=findViewById(R.id.layMain);
            edOldPassword=findViewById(R.id.edOldPassword);
            edNewPassword=findViewById(R.id.edNewPassword);
            edConfirmPassword=findViewById(R.id.edConfirmPassword);

            addAsyncTask=new AddAsyncTask();


            layChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkData();
                }
            });

            // A tap on the outer layout closes the dialog; the empty listener on layMain2 consumes
            // taps on the inner panel so they do not reach layMain.
            layMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForgotPasswordDialog.this.dismiss();
                }
            });

            layMain2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }

        /**
         * Fields are checked in order and the first failure gets an error and focus, then returns.
         * The confirmation must equal the new password exactly; the old password is only checked
         * by the service.
         */
        public void checkData(){
            strOldPass=edOldPassword.getText().toString();
            strNewPass=edNewPassword.getText().toString();
            strConfirmPass=edConfirmPassword.getText().toString();
            if( edOldPassword.getText().toString().equals("")){
                edOldPassword.setError("Please Enter Old Password");
                edOldPassword.requestFocus();
                return;
            }
            if( edNewPassword.getText().toString().equals("")){
                edNewPassword.setError("Please Enter New Password");
                edNewPassword.requestFocus();
                return;
            }
            if( edConfirmPassword.getText().toString().equals("")){
                edConfirmPassword.setError("Please Enter Confirm Password");
                edConfirmPassword.requestFocus();
                return;
            }
            if(!edConfirmPassword.getText().toString().equals(edNewPassword.getText().toString())){
                edConfirmPassword.setError("Please Enter Match Password");
                edConfirmPassword.requestFocus();
                return;
            }


            callAddAsyncTask();
        }

        /**
         * Cancels any earlier save and starts a new task instance, so repeated taps run a fresh
         * request.
         */
        public void callAddAsyncTask() {
            if (!addAsyncTask.isCancelled()) {
                addAsyncTask.cancel(true);
            }
            addAsyncTask = new AddAsyncTask();
            MyAsync.callAsync(addAsyncTask);
        }


        private class AddAsyncTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String Result = "";
            boolean isSave=false;

            protected void onPreExecute() {
                proggressDialog = new ProgressDialog(Dashboard.this);
                proggressDialog.setMessage("Saving...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
                super.onPreExecute();
            }

            protected Void doInBackground(Void... arg0) {

                List<Object> list = new ArrayList<>();
                list.add(OB.SetData("OldPass", strOldPass));
                list.add(OB.SetData("NewPass", strNewPass));
                list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                // Prefixing "" turns a null reply into the text "null", which then fails JSON
                // parsing and is caught below.
                Result = "" + GetDataFromSVC.GetData("ED", list.toString(), "sqlspChangePassword");
                Log.e("Forgot Result","-"+Result);

                try {
                    JSONObject JO = new JSONObject(Result);
                    if (JO.has("ECOUNT")) {
                        JSONArray JA = JO.getJSONArray("ECOUNT");
                        for (int i = 0; i < JA.length(); i++) {

                            JSONObject JO2 = JA.getJSONObject(i);
                            // Any row whose Result is 1 or more marks the save as done; for
                            // example "1" succeeds and "0" does not. A non-numeric value throws
                            // and is caught, keeping whatever earlier rows set.
                            int mi = Integer.parseInt("" + JO2.getString("Result"));
                            Log.e("Forgot mi","-"+mi);

                            if (mi >= 1) {
                                isSave=true;
                            }
                        }

                    }

                } catch (Exception e) {
                    Log.e("Error",e.toString());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                try {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On success the dialog closes; otherwise it stays open with the typed values so
                // the user can retry.
                if (isSave) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Changed Password", 1);
                    ForgotPasswordDialog.this.dismiss();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", 1);
                }
            }
        }



    }

}
