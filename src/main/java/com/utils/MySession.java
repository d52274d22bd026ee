/*
 * Stores login, company, year and voucher setup data as strings in the private SharedPreferences
 * file named by PREFERENCES_Session, and reads single fields back out of it. Each setter writes
 * one raw value and commits it synchronously, and each plain getter returns the stored string, or
 * "" when the key is absent. The field getters parse a stored JSON string, walk its ECOUNT array
 * and return one field, so they return "" until the matching setter has run: setLoginResult for
 * the login fields, setYearSetupResult for the year and invoice fields, setCompanySetupResult for
 * image path and company name, and both setVouSetupResult and setLoginResult for
 * getVouSetupResultKey. Every method also overwrites the static mContext field, and most overwrite
 * sharedpreferences_Session, with values from the latest context.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brilezo.Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the two mutable static fields hold whatever the most recent call
 * left in them.
 */
public class MySession {
	/**
	 * Reassigned before each use, so each method reads the preferences of the context it was just
	 * given rather than a value left by an earlier call.
	 */
	public static SharedPreferences sharedpreferences_Session;
	/**
	 * Keeps the last context passed to any method; nothing in this class reads it back.
	 */
	public static Context mContext;
	
	/**
	 * File name shared by every key below, so all the keys must stay distinct to avoid one setter
	 * overwriting another's value.
	 */
	public static final String PREFERENCES_Session = "Session";
	
	/**
	 * Key for the raw login response JSON that getUID, getBID, getDOAccountName and getAccountId
	 * parse.
	 */
	public static final String Share_LoginResult = "LoginResult";
	/**
	 * Stored as free text; getIsDoCommission turns it into a boolean by searching for "yes"
	 * without regard to letter case.
	 */
	public static final String Share_IsDoCommission = "IsDoCommission";
	/**
	 * Stored as text; getIsAsOnCurrentDate treats only the exact string "1" as true.
	 */
	public static final String Share_IsAsOnCurrentDate = "IsAsOnCurrentDate";
	/**
	 * Written together by setUser and read back separately by getUserName and getPassword.
	 */
	public static final String Share_UserName = "UserName";
	public static final String Share_Password = "Password";	
	
	/**
	 * Raw company setup JSON, parsed by getImagePath and getCompanyName.
	 */
	public static final String Share_CompanySetupResult = "CompanySetupResult";
	/**
	 * Raw year setup JSON, parsed by getFyrid, getFyrfrdt, getFyrtodt, getInvoiceId1 and
	 * getInvoiceName1.
	 */
	public static final String Share_YearSetupResult = "YearSetupResult";
	
	/**
	 * Cached list JSON strings; this class only stores and returns them and never parses them.
	 */
	public static final String ShareProductList = "ProductList";
	public static final String ShareClientsList = "ClientsList";
	
	/**
	 * Replaces any earlier list; commit writes before returning, so a following getProductList
	 * sees the new value.
	 */
	public static void setProductList(Context context, String Json) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences_Session.edit();
		editor.putString(ShareProductList, Json);
		editor.commit();
	}
	
	public static void setClientsList(Context context, String Json) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences_Session.edit();
		editor.putString(ShareClientsList, Json);
		editor.commit();
	}
	
	/**
	 * Returns "" both when nothing was stored and when an empty string was stored, so callers
	 * cannot tell the two cases apart.
	 */
	public static String getClientsList(Context context) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		String Data = "";
		
		if(sharedpreferences_Session.contains(ShareClientsList)) {
			Data = sharedpreferences_Session.getString(ShareClientsList, "");
		} else {
			Data = "";
		}
		return Data;
	}
	
	public static String getProductList(Context context) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		String Data = "";
		
		if(sharedpreferences_Session.contains(ShareProductList)) {
			Data = sharedpreferences_Session.getString(ShareProductList, "");
		} else {
			Data = "";
		}
		return Data;
	}
	
	/**
	 * The value is expected to be a JSON object with an ECOUNT array; anything else makes the
	 * login field getters return "".
	 */
	public static void setLoginResult(Context context, String Result) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences_Session.edit();
		editor.putString(Share_LoginResult, Result);
		editor.commit();
	}
	
	public static String getLoginResult(Context context) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		String SavedLoginResult = "";
		
		if(sharedpreferences_Session.contains(Share_LoginResult)) {
			SavedLoginResult = sharedpreferences_Session.getString(Share_LoginResult, "");
		} else {
			SavedLoginResult = "";
		}
		return SavedLoginResult;
	}
	
	/**
	 * The text is stored as given; only getIsDoCommission interprets it.
	 */
	public static void setIsDoCommission(Context context, String Result) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences_Session.edit();
		editor.putString(Share_IsDoCommission, Result);
		editor.commit();
	}

	public static void setIsAsOnCurrentDate(Context context, String Result) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences_Session.edit();
		editor.putString(Share_IsAsOnCurrentDate, Result);
		editor.commit();
	}

	/**
	 * Both keys go through one editor, so a single commit updates the user name and password
	 * together.
	 */
	public static void setUser(Context context, String mUserName, String mPassword) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences_Session.edit();
		editor.putString(Share_UserName, mUserName);
		editor.putString(Share_Password, mPassword);		
		editor.commit();
	}
	
	public static void setCompanySetupResult(Context context, String Result) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences_Session.edit();
		editor.putString(Share_CompanySetupResult, Result);
		editor.commit();
	}
	
	public static void setYearSetupResult(Context context, String Result) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences_Session.edit();
		editor.putString(Share_YearSetupResult, Result);
		editor.commit();
	}
	
	/**
	 * Example: a stored "Yes" or "YES" gives true, and a missing key gives "" and therefore false;
	 * any text containing "yes", such as "yesterday", also gives true.
	 */
	public static boolean getIsDoCommission(Context context) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		String Result = "";
		
		if(sharedpreferences_Session.contains(Share_IsDoCommission)) {
			Result = sharedpreferences_Session.getString(Share_IsDoCommission, "");
		} else {
			Result = "";
		}
		if(Result.toLowerCase().contains("yes")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike getIsDoCommission this is an exact match: "1" gives true, while " 1", "true" or a
	 * missing key give false.
	 */
	public static boolean getIsAsOnCurrentDate(Context context) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		String Result = "";

		if(sharedpreferences_Session.contains(Share_IsAsOnCurrentDate)) {
			Result = sharedpreferences_Session.getString(Share_IsAsOnCurrentDate, "");
		} else {
			Result = "";
		}
		if(Result.equals("1")) {
			return true;
		}
		return false;
	}
	
	public static String getUserName(Context context) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		String Result = "";
		
		if(sharedpreferences_Session.contains(Share_UserName)) {
			Result = sharedpreferences_Session.getString(Share_UserName, "");
		} else {
			Result = "";
		}
		return Result;
	}
	
	public static String getPassword(Context context) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		String Result = "";
		
		if(sharedpreferences_Session.contains(Share_Password)) {
			Result = sharedpreferences_Session.getString(Share_Password, "");
		} else {
			Result = "";
		}
		return Result;
	}

	public static String getCompanySetupResult(Context context) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		String Result = "";
		
		if(sharedpreferences_Session.contains(Share_CompanySetupResult)) {
			Result = sharedpreferences_Session.getString(Share_CompanySetupResult, "");
		} else {
			Result = "";
		}
		return Result;
	}
	
	public static String getYearSetupResult(Context context) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		String Result = "";
		
		if(sharedpreferences_Session.contains(Share_YearSetupResult)) {
			Result = sharedpreferences_Session.getString(Share_YearSetupResult, "");
		} else {
			Result = "";
		}
		return Result;
	}
	
	/**
	 * Parses the stored login result and reads Login.Key_UID from each ECOUNT element. The loop
	 * does not stop early, so with two elements the second one's value is returned. An empty or
	 * non-JSON login result, a missing ECOUNT or an empty array all give "". If an element lacks
	 * the key, the exception ends the loop and any value read from earlier elements is kept.
	 */
	public static String getUID(Context context) {
		mContext = context;
		String UID = "";
		try {
			JSONObject obj = new JSONObject(MySession.getLoginResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					UID = item.getString(Login.Key_UID);			
				}
			}
		} catch(Exception e) {
			Log.e("Error", e.toString());
		}
		return UID;
	}
	
	/**
	 * Same parsing and last-element rule as getUID, applied to Login.Key_BID; getVouSetupResultKey
	 * uses this value to choose a voucher setup entry.
	 */
	public static String getBID(Context context) {
		mContext = context;
		String BID = "";
		try {
			JSONObject obj = new JSONObject(MySession.getLoginResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					BID = item.getString(Login.Key_BID);			
				}
			}
		} catch(Exception e) {
			Log.e("Error", e.toString());
		}
		return BID;
	}
	
	/**
	 * Same parsing and last-element rule as getUID, applied to Login.Key_DOAccountName.
	 */
	public static String getDOAccountName(Context context) {
		mContext = context;
		String DOAccountName = "";
		try {
			JSONObject obj = new JSONObject(MySession.getLoginResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					DOAccountName = item.getString(Login.Key_DOAccountName);			
				}
			}
		} catch(Exception e) {
			Log.e("Error", e.toString());
		}
		return DOAccountName;
	}
	
	/**
	 * Same parsing and last-element rule as getUID, applied to Login.Key_AccountId.
	 */
	public static String getAccountId(Context context) {
		mContext = context;
		String AccountId = "";
		try {
			JSONObject obj = new JSONObject(MySession.getLoginResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					AccountId = item.getString(Login.Key_AccountId);			
				}
			}
		} catch(Exception e) {
			Log.e("Error", e.toString());
		}
		return AccountId;
	}
	
	/**
	 * Reads the year setup result rather than the login result, with the same last-element and ""
	 * fallback rules as getUID.
	 */
	public static String getFyrid(Context context) {
		mContext = context;
		String Fyrid = "";
		try {
			JSONObject obj = new JSONObject(MySession.getYearSetupResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					Fyrid = item.getString(Login.Key_Fyrid);			
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
		return Fyrid;
	}

	/**
	 * Same rules as getFyrid, applied to Login.Key_Fyrfrdt.
	 */
	public static String getFyrfrdt(Context context) {
		mContext = context;
		String Fyrfrdt = "";
		try {
			JSONObject obj = new JSONObject(MySession.getYearSetupResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					Fyrfrdt = item.getString(Login.Key_Fyrfrdt);			
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
		return Fyrfrdt;
	}
	
	/**
	 * Same rules as getFyrid, applied to Login.Key_Fyrtodt.
	 */
	public static String getFyrtodt(Context context) {
		mContext = context;
		String Fyrtodt = "";
		try {
			JSONObject obj = new JSONObject(MySession.getYearSetupResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					Fyrtodt = item.getString(Login.Key_Fyrtodt);			
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
		return Fyrtodt;
	}
	
	/**
	 * Reads Login.Key_InvoiceId from the year setup result, not from the voucher setup, using the
	 * rules of getFyrid.
	 */
	public static String getInvoiceId1(Context context) {
		mContext = context;
		String sInvoiceId1 = "";
		try {
			JSONObject obj = new JSONObject(getYearSetupResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					sInvoiceId1 = item.getString(Login.Key_InvoiceId);			
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
		return sInvoiceId1;
	}
	
	/**
	 * Same rules as getInvoiceId1, applied to Login.Key_InvoiceName.
	 */
	public static String getInvoiceName1(Context context) {
		mContext = context;
		String sInvoiceName1 = "";
		try {
			JSONObject obj = new JSONObject(getYearSetupResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					sInvoiceName1 = item.getString(Login.Key_InvoiceName);			
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
		return sInvoiceName1;
	}
	
	/**
	 * Same parsing and last-element rules as getUID, applied to the company setup result.
	 */
	public static String getImagePath(Context context) {
		mContext = context;
		String ImagePath = "";
		try {
			JSONObject obj = new JSONObject(getCompanySetupResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					ImagePath = item.getString(Login.Key_ImagePath);			
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
		return ImagePath;
	}
	
	/**
	 * Same rules as getImagePath, applied to Login.Key_CompanyName.
	 */
	public static String getCompanyName(Context context) {
		mContext = context;
		String CompanyName = "";
		try {
			JSONObject obj = new JSONObject(getCompanySetupResult(context));
			if (obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for (int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					CompanyName = item.getString(Login.Key_CompanyName);			
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.toString());
		}
		return CompanyName;
	}
	
	//VoucherSetup Start
	public static final String Key_Vou_Vch_id = "Vch_id";
	/**
	 * Field names inside each voucher setup entry: Key_Vou_Vch_id and Key_Vou_BID pick the entry,
	 * and the other names are values for the Key argument of getVouSetupResultKey.
	 */
	public static final String Key_Vou_BID = "BID";
	public static final String Key_Vou_PageSize = "PageSize";
	public static final String Key_Vou_transdetail = "transdetail";
	public static final String Key_Vou_PageName1 = "PageName";
	public static final String Key_Vou_DeliveryAccEffectReq = "DeliveryAccEffectReq";
	public static final String Key_Vou_FreightBy = "FreightBy";
	public static final String Key_Vou_CenterRequired = "CenterRequired";
	public static final String Key_Vou_SmsTemplate = "SmsTemplate";
	public static final String Key_Vou_UnloadingReq = "UnloadingReq";
	public static final String Key_Vou_Charge4Name = "Charge4Name";
	public static final String Key_Vou_Charge3Name = "Charge3Name";
	public static final String Key_Vou_Charge2Name = "Charge2Name";
	public static final String Key_Vou_Charge1Name = "Charge1Name";
	public static final String Key_Vou_Delivery = "Delivery";
	public static final String Key_Vou_DeliveryType = "DeliveryType";
	public static final String Key_Vou_BCCharge = "BCCharge";
	public static final String Key_Vou_SAS = "SAS";
	public static final String Key_Vou_VehicleRequired = "VehicleRequired";
	public static final String Key_Vou_PackagingReq = "PackagingReq";
	public static final String Key_Vou_BillAccountReq = "BillAccountReq";
	public static final String Key_Vou_DiffAccountId2 = "DiffAccountId2";
	public static final String Key_Vou_DiffAccountId = "DiffAccountId";
	public static final String Key_Vou_ReportFormat = "ReportFormat";
	public static final String Key_Vou_InvNoReq = "InvNoReq";
	public static final String Key_Vou_ShortageReq = "ShortageReq";
	
	/**
	 * Key for the raw voucher setup JSON whose ECOUNT entries getVouSetupResultKey searches.
	 */
	public static final String ShareVouSetupResult = "VouSetupResult";
	
	/**
	 * Replaces the whole stored voucher setup; earlier entries are not merged in.
	 */
	public static void setVouSetupResult(Context context, String Result) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences_Session.edit();
		editor.putString(ShareVouSetupResult, Result);
		editor.commit();
	}
	
	public static String getVouSetupResult(Context context) {
		mContext = context;
		sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
		String Result = "";
		
		if(sharedpreferences_Session.contains(ShareVouSetupResult)) {
			Result = sharedpreferences_Session.getString(ShareVouSetupResult, "");
		} else {
			Result = "";
		}
		return Result;
	}
	
	/**
	 * Returns field Key from the first ECOUNT entry whose Vch_id equals VouchId and whose BID
	 * equals the BID from the stored login result. Example: with entries {Vch_id "5", BID "2"} and
	 * {Vch_id "5", BID "3"} and a login BID of "3", the value comes from the second entry. No
	 * match, a missing setup or a parse error all give "".
	 */
	public static String getVouSetupResultKey(Context context, String VouchId, String Key) {
		mContext = context;
		// Read once before the loop so every entry is compared against the same BID; with no login
		// data this is "", and only entries whose BID is "" can match.
		String BID = getBID(context);
		String Result = "";
		String JsonStr  = "" + getVouSetupResult(context);
		JSONObject obj = null;
		try {
			obj = new JSONObject(JsonStr);
			if(obj.has("ECOUNT")) {
				JSONArray ECOUNT = obj.getJSONArray("ECOUNT");
				for(int i = 0; i < ECOUNT.length(); i++) {
					JSONObject item = ECOUNT.getJSONObject(i);
					// Both comparisons are exact and case-sensitive, and each uses getString, so
					// an entry without Vch_id or BID throws and ends the search with Result still
					// "".
					if(item.getString(Key_Vou_Vch_id).equals(VouchId) && item.getString(Key_Vou_BID).equals(BID)) {
						Result = item.getString(Key);
						// Stops at the first match, so any later entry with the same voucher id
						// and BID is ignored.
						break;
					}
				}
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSON null field reads back through getString as the text "null"; this check turns it,
		// in any letter case, into "".
		if(Result.toLowerCase().equals("null")) {
			Result = "";
		}
		return Result;
	}
	//VoucherSetup End
}
