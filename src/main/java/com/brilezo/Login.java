/*
 * Signs the user in and loads session data before opening the dashboard. A tap on the login area
 * checks that both fields are filled, stores or clears remembered credentials, and starts a
 * LoginAsync. That task makes four service calls in a fixed order: login, company setup,
 * sqlspA_VouSetup (keyed on the BID read from MySession after the login reply is stored), and the
 * fyrmst setup. It saves each accepted reply in MySession and then reads a version number from
 * AVer.txt under URLString.WebURL. onPostExecute goes on only if MySession yields a non-empty BID.
 * It opens Dashboard unless the server version is newer than the installed one, in which case it
 * offers a store update.
 */
package com.brilezo;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

public class Login extends AppCompatActivity {

    LoginAsync loginAsync;

    TextInputEditText edUsername,edPassword;
    LinearLayout layLogin;
    CheckBox chkRememberMe;
    ImageView imgLogo;
    TextView txtName;

    /**
     * Copied from the fields on each tap and read later by the background task, so they hold the
     * values that were checked, not any typed afterwards.
     */
    String strUserName = "",strPassword = "";

    /**
     * This class uses only Key_BID, Key_CompanyName and Key_Fyrid, and only as substrings to look
     * for in raw replies; the rest are public names for other readers.
     */
    public static String Key_BID = "BID";
    public static String Key_UID = "UID";
    public static String Key_AccountId = "AccountId";
    public static String Key_FirstName = "FirstName";
    public static String Key_InvoiceId = "InvoiceId";
    public static String Key_InvoiceName = "InvoiceName";
    public static String Key_CompanyName = "CompanyName";
    public static String Key_ImagePath = "ImagePath";
    public static String Key_DOAccountId = "DOAccountId";
    public static String Key_DOAccountName = "DOAccountName";
    public static String Key_AllowUser = "AllowUser";
    public static String Key_Fyrid = "Fyrid";
    public static String Key_Fyrfrdt = "Fyrfrdt";
    public static String Key_Fyrtodt = "Fyrtodt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        SetStatusBar.set(Login.this, R.color.colorPrimaryDark);

        TempData.Activity_Array.add(Login.this);

        edUsername = findViewById(R.id.edUsername);
        edPassword = findViewById(R.id.edPassword);

        layLogin = findViewById(R.id.layLogin);

        chkRememberMe = findViewById(R.id.chkRememberMe);

        txtName = findViewById(R.id.txtName);
        imgLogo = findViewById(R.id.imgLogo);

        txtName.setText(getResources().getString(R.string.app_name_Disant));

        // The system property brilezo.weburl wins when set, else the built-in default is used. The
        // version file is fetched relative to this shared static value.
        URLString.WebURL = System.getProperty("brilezo.weburl", "http://portal.example");
        imgLogo.setImageResource(R.drawable.logo_dishant);

        layLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strUserName = edUsername.getText().toString();
                strPassword = edPassword.getText().toString();

                // The username is checked first; when it is empty the password is never examined,
                // and only the username field shows an error.
                if(!strUserName.equals("")){
                    if(!strPassword.equals("")){
                        // Credentials are saved only with the box ticked. Unticking stores empty
                        // strings, which clears anything remembered before.
                        if(chkRememberMe.isChecked()){
                            MySession.setUser(getApplicationContext(),strUserName,strPassword);
                        }else{
                            MySession.setUser(getApplicationContext(),"","");
                        }
                        callLogin();
                    }else{
                        edPassword.setError("Please Enter Password");
                        edPassword.requestFocus();
                    }
                }else{
                    edUsername.setError("Please Enter UserName");
                    edUsername.requestFocus();
                }

            }
        });

        // The remembered values prefill the form, and the box starts ticked whenever a non-empty
        // password was stored.
        edUsername.setText(MySession.getUserName(getApplicationContext()));
        edPassword.setText(MySession.getPassword(getApplicationContext()));

        if(!MySession.getPassword(getApplicationContext()).equals("")){
            chkRememberMe.setChecked(true);
        }

        // An unstarted task keeps loginAsync non-null, so onDestroy and callLogin can check and
        // cancel it before any sign-in has run.
        loginAsync = new LoginAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TempData.Activity_Array.remove(this);
        if (!loginAsync.isCancelled()){
            loginAsync.cancel(true);
        }
        // A cancelled sign-in never reaches onPostExecute, so its dialog is closed here.
        if (loginAsync.pd != null) loginAsync.pd.dismiss();
    }

    /**
     * An AsyncTask runs only once, so each attempt cancels the current task and executes a fresh
     * one through MyAsync.callAsync.
     */
    public void callLogin() {
        if (!loginAsync.isCancelled()){
            loginAsync.cancel(true);
        }
        loginAsync = new LoginAsync();
        MyAsync.callAsync(loginAsync);
    }

    private class LoginAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        /**
         * Stays 0 if the version file cannot be read or parsed. Then 0 > mVersion is false and
         * sign-in goes through with no update prompt.
         */
        int sVersion = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Login.this);
            pd.setMessage("Login...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            try {
                List nvps = new ArrayList<>();
                nvps.add(OB.SetData("UserName", strUserName));
                nvps.add(OB.SetData("Password", strPassword));
                nvps.add(OB.SetData("LoginReq", "True"));
                String Result = "" + GetDataFromSVC.GetData("ED", nvps.toString(), "sqlspLoginUser");
                Log.e("Login Result", "-" + Result);
                // The reply counts as a success only if it contains "BID" somewhere in its raw
                // text. Any other reply stores an empty result, so a failed attempt doesn't leave
                // an earlier one in place.
                if(Result.contains(Key_BID)){
                    MySession.setLoginResult(getApplicationContext(),Result);
                }else{
                    MySession.setLoginResult(getApplicationContext(),"");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each call has its own try, so a failure in one still lets the later calls run.
            try {
                List nvps = new ArrayList<>();
                nvps.add(OB.SetData("PageName", "reportsetup"));
                Log.e("Setup Para", "-" + nvps.toString());
                String Result = "" + GetDataFromSVC.GetData("ED", nvps.toString(), "sqlspGetSetupOfCompany");
                Log.e("Setup Result", "-" + Result);
                // The company setup is replaced only when the reply mentions CompanyName;
                // otherwise the value stored earlier is kept.
                if(Result.contains(Key_CompanyName)){
                    MySession.setCompanySetupResult(getApplicationContext(),Result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List nvps = new ArrayList<>();
                nvps.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                // This call runs after the login reply has been stored, so the BID it sends
                // reflects this attempt.
                String Result = "" + GetDataFromSVC.GetData("ED", nvps.toString(), "sqlspA_VouSetup");
                Log.e("VouSetup Result", "-" + Result);
                // Empty replies and "null" in any case are rejected; the "" prefix turns a null
                // reply into "null", so that is rejected too.
                if(!Result.equals("") && !Result.toLowerCase().equals("null")){
                    MySession.setVouSetupResult(getApplicationContext(),Result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List nvps = new ArrayList<>();
                nvps.add(OB.SetData("PageName", "fyrmst"));
                Log.e("Year Para", "-" + nvps.toString());
                String Result = "" + GetDataFromSVC.GetData("ED", nvps.toString(), "sqlspGetSetupOfCompany");
                Log.e("Year Result", "-" + Result);
                // The year setup is saved only when the reply mentions Fyrid, leaving any earlier
                // value otherwise.
                if(Result.contains(Key_Fyrid)){
                    MySession.setYearSetupResult(getApplicationContext(),Result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If this yields null, replaceAll throws and is caught, and parseInt(null) then throws
            // NumberFormatException, so sVersion stays 0.
            String Result = GetDataFromUrl.GetData(URLString.WebURL + "/AVer.txt");

            try {
                // \s+ removes every whitespace character, so a file holding " 42" plus a line
                // break becomes "42" before parsing.
                Result = Result.replaceAll("\\s+", "");
                Result = Result.replaceAll("[\n\r]", "");
                Result = Result.replaceAll(" ", "");
                Result = Result.replaceAll("\r", "");
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                sVersion = Integer.parseInt(Result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // With no BID the dialog just closes and the user stays on the form, with no message
            // from this method.
            if(!MySession.getBID(getApplicationContext()).equals("")){
                int mVersion = 0;
                try {
                    // versionCode of the installed package; if the lookup fails, mVersion stays 0.
                    mVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Log.e("sVersion","-"+sVersion);
                Log.e("mVersion","-"+mVersion);
                // With a server version of 12 and an installed one of 10, the update dialog
                // appears. With 10 and 10 the user goes on. finish removes Login so Back from
                // Dashboard doesn't return here.
                if (!(sVersion > mVersion)) {
                    MyIntent.Goto(Login.this, Dashboard.class);
                    finish();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "", 2);

                    AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                    builder.setTitle("Do you want to Update App?");
                    builder.setMessage("You have install old version of app Please update app from play store.");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String PackageName = getPackageName();
                            try {
                                // The market: link opens the store app. If no app handles it,
                                // ActivityNotFoundException is thrown and the web store page opens
                                // instead. Choosing No closes the dialog and leaves the user on
                                // the login screen.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageName));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PackageName));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        }
    }
}
