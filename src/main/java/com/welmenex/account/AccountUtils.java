/*
 * Keeps the signed-in user's id, token and profile in the private "user" SharedPreferences file,
 * and builds the parameters for the one-time-password requests. Server responses come in through
 * saveUserInfo, which copies the token and the nested user object into that file. getUserId,
 * getToken and getUserInfo fall back to defaults when a key is missing, and isLoggedIn and
 * getUserAndToken treat the id "0" as no user. requestOtp and submitOtp put the mobile, email and
 * client details into a map and hand it to an AccountRequest, whose listener receives the outcome.
 */
package com.welmenex.account;

import android.content.Context;
import android.content.SharedPreferences;

import app.brimevio.BrimevioInstallationReporter;
import app.account.AccountInfo;
import app.account.AccountRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountUtils {

    /**
     * Request parameter names for the client's identity, sent by both OTP methods alongside the
     * mobile and email.
     */
    public static final String JSON_CLIENT_CODE = "clientCode";
    public static final String JSON_CLIENT_FLAVOR = "clientFlavor";
    public static final String JSON_CLIENT_NAME = "client";
    public static final String JSON_CLIENT_HOST = "host";


    public static final String JSON_EMAIL = "email";
    public static final String JSON_MOBILE = "mobile";

    public static final String JSON_TOKEN = "token";
    public static final String JSON_USER = "user";
    public static final String JSON_DEVICE = "device";

    /**
     * Name of the SharedPreferences file that every method here opens; the PREF_ keys below are
     * entries inside it, and saveUserInfo also uses the profile keys as field names in the
     * response's user object.
     */
    public static final String PREF_USER = "user";
    public static final String PREF_ID = "id";
    public static final String PREF_NAME = "name";
    public static final String PREF_EMAIL = "email";
    public static final String PREF_LEVEL = "level";
    public static final String PREF_CREDIT = "credit";
    public static final String PREF_MOBILE = "mobile";
    public static final String PREF_GENDER = "gender";
    public static final String PREF_BIRTHYEAR = "birthyear";
    /**
     * The stored token key differs from the request parameter name JSON_TOKEN, and getUserAndToken
     * translates from one to the other.
     */
    public static final String PREF_TOKEN = "_token";

    public static final String PREF_LOGIN_OTP = "loginOtp";

    private static final String TAG = "AccountUtils";

    /**
     * Writes the id and token in one edit; apply() updates the in-memory values at once and writes
     * to disk in the background, so a following getToken sees the new token.
     */
    public static void saveUserToken(Context context, String userId, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_ID, userId);
        editor.putString(PREF_TOKEN, token);
        editor.apply();
    }

    /**
     * Removes only the token; the user id stays, so isLoggedIn still returns true after this call.
     */
    public static void deleteToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(PREF_TOKEN);
        editor.apply();
    }

    /**
     * Returns "0" when no token is stored, the same default getUserAndToken sends; getUserInfo
     * uses an empty string for a missing token instead.
     */
    public static String getToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_TOKEN, "0");
    }

    public static String getUserMobile(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_MOBILE, "");
    }

    /**
     * Merges a server response into the stored profile. The token is overwritten only when the
     * response has that key, so a response without it keeps the old token. With sendInstallation
     * true, the installation report starts after apply(), when the new values are already readable
     * from this file.
     */
    public static void saveUserInfo(Context context, JSONObject jsonObject, boolean sendInstallation) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (jsonObject.has(JSON_TOKEN))
            editor.putString(PREF_TOKEN, jsonObject.optString(JSON_TOKEN));

        JSONObject userObject = jsonObject.optJSONObject(JSON_USER);
        // Profile fields change only when "user" is a JSON object; missing fields inside it become
        // "" or 0 and overwrite older values. For example, {"token":"t","user":{"id":"5"}} stores
        // token "t", id "5", name "", and level, credit and birth year 0.
        if (userObject != null) {
            editor.putString(PREF_ID, userObject.optString(PREF_ID));
            editor.putString(PREF_NAME, userObject.optString(PREF_NAME));
            editor.putInt(PREF_LEVEL, userObject.optInt(PREF_LEVEL));
            editor.putInt(PREF_CREDIT, userObject.optInt(PREF_CREDIT));
            editor.putString(PREF_EMAIL, userObject.optString(PREF_EMAIL));
            editor.putString(PREF_MOBILE, userObject.optString(PREF_MOBILE));
            editor.putString(PREF_GENDER, userObject.optString(PREF_GENDER));
            editor.putInt(PREF_BIRTHYEAR
                    , userObject.optInt(PREF_BIRTHYEAR)
            );
        }

        editor.apply();
        if (sendInstallation) {
            BrimevioInstallationReporter.sendInstallation(context);
        }
    }

    /**
     * Clears every key in the file, token and id included, so afterwards getUserId returns "0" and
     * isLoggedIn returns false.
     */
    public static void deleteUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear().apply();
    }

    /**
     * A missing id reads as "0", so only a stored id other than "0" counts as logged in.
     */
    public static boolean isLoggedIn(Context context) {
        return !getUserId(context).equals("0");
    }

    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREF_ID, "0");
    }

    /**
     * Puts the stored token under "token" and the user id under "user" into the given map,
     * creating a HashMap when params is null, and returns that same map. Existing entries with
     * those keys are replaced, and each value is "0" when nothing is stored.
     */
    public static Map<String, String> getUserAndToken(Context context, Map<String, String> params) {
        if (params == null)
            params = new HashMap<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
        params.put(JSON_TOKEN, sharedPreferences.getString(PREF_TOKEN, "0"));
        params.put(JSON_USER, sharedPreferences.getString(PREF_ID, "0"));
        return params;
    }

    /**
     * Sends the mobile, email and client details as request type 7, and the result reaches
     * accountListener. A null mobile or email is kept as a null value in the HashMap, and
     * restartGrecaptcha is passed through to AccountRequest unchanged.
     */
    public static void requestOtp(Context context, String host, String client, String code, String flavor, AccountRequest.AccountListener accountListener,
                                  String mobile, String email,  boolean restartGrecaptcha) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AccountUtils.JSON_MOBILE, mobile);
        params.put(AccountUtils.JSON_EMAIL, email);
        params.put(AccountUtils.JSON_CLIENT_HOST, host);
        params.put(AccountUtils.JSON_CLIENT_NAME, client);
        params.put(AccountUtils.JSON_CLIENT_CODE, code);
        params.put(AccountUtils.JSON_CLIENT_FLAVOR, flavor);
        AccountRequest accountRequest = new AccountRequest(context, params, 7, accountListener, restartGrecaptcha);
        accountRequest.sendRequest(TAG);
    }

    /**
     * Works like requestOtp, but also sends the pin code under "pincode" and the device under
     * "device", and uses request type 8.
     */
    public static void submitOtp(Context context, String host, String client, String code, String flavor, AccountRequest.AccountListener accountListener,
                                 String mobile, String email, String pinCode, String device,  boolean restartGrecaptcha) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AccountUtils.JSON_MOBILE, mobile);
        params.put(AccountUtils.JSON_EMAIL, email);
        params.put(AccountUtils.JSON_PINCODE, pinCode);
        params.put(AccountUtils.JSON_DEVICE, device);
        params.put(AccountUtils.JSON_CLIENT_HOST, host);
        params.put(AccountUtils.JSON_CLIENT_NAME, client);
        params.put(AccountUtils.JSON_CLIENT_CODE, code);
        params.put(AccountUtils.JSON_CLIENT_FLAVOR, flavor);
        AccountRequest accountRequest = new AccountRequest(context, params, 8, accountListener, restartGrecaptcha);
        accountRequest.sendRequest(TAG);
    }

    /**
     * Further request and response field names. Several equal the PREF_ keys, which is why
     * saveUserInfo can read the user object with the PREF_ names.
     */
    public static final String JSON_PASSWORD = "password";
    public static final String JSON_OLDPASS = "oldpass";
    public static final String JSON_NEWPASS = "newpass";
    public static final String JSON_CAPTKEY = "captkey";
    public static final String JSON_CAPTCHA = "captcha";
    public static final String JSON_USERNAME = "username";
    public static final String JSON_GENDER = "gender";
    public static final String JSON_PINCODE = "pincode";
    public static final String JSON_BIRTHYEAR = "birthyear";
    public static final String JSON_ID = "id";
    public static final String JSON_CREDIT = "credit";
    public static final String JSON_LEVEL = "level";
    public static final String JSON_NAME = "name";

    /**
     * Builds a snapshot of the stored profile at call time; later saves do not change the returned
     * object. Missing keys fall back to id "0", an empty token, name, email and mobile, credit 0,
     * gender "0" and birth year 1370.
     */
    public static AccountInfo getUserInfo(Context context) {
        AccountInfo userInfo = new AccountInfo();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
        userInfo.userId = sharedPreferences.getString(PREF_ID, String.valueOf(0));
        userInfo.token = sharedPreferences.getString(PREF_TOKEN, "");
        userInfo.name = sharedPreferences.getString(PREF_NAME, "");
        userInfo.email = sharedPreferences.getString(PREF_EMAIL,"");
        userInfo.mobile = sharedPreferences.getString(PREF_MOBILE,"");
        sharedPreferences.getInt(PREF_LEVEL, 0);
        userInfo.credit = sharedPreferences.getInt(PREF_CREDIT, 0);
        userInfo.gender = sharedPreferences.getString(PREF_GENDER, "0");
        userInfo.birthYear = sharedPreferences.getInt(PREF_BIRTHYEAR, 1370);
        return userInfo;
    }
}
