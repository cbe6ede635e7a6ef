/*
 * Holds the signed-in user's profile and fills it from a server JSON object. fromJson uses the opt
 * getters, so a missing key yields an empty string or zero rather than an exception.
 */
package app.account;

import org.json.JSONObject;

public class AccountInfo {

    public String userId = "0";
    public String token;
    public String name;
    public String email;
    public String mobile;
    public int credit;
    public String gender = "0";
    public int birthYear;
    public String note;

    public void fromJson(JSONObject object) {
        userId = object.optString("id");
        name = object.optString("name");
        email = object.optString("email");
        mobile = object.optString("mobile");
        object.optInt("level");
        credit = object.optInt("credit");
        gender = object.optString("gender");
        birthYear = object.optInt("birthyear");
    }

}
