/*
 * Parses an offer by first filling the profile fields through parseJson. It then reads the
 * provider id and the start and end dates, whose digits are localized with the given context.
 */
package app.catalog;

import android.content.Context;

import app.ui.listener.VisorUtils;

import org.json.JSONObject;

public class ProviderOffer extends Profile {
  public int providerId;
  public String startDate;
  public String endDate;

  public void parseDetails(Context context, JSONObject obj) {
    parseJson(obj);
    startDate = VisorUtils.localizeDigits(context, obj.optString("startdate"));
    endDate = VisorUtils.localizeDigits(context, obj.optString("enddate"));
    obj.optInt("price");
    obj.optInt("channelprice");
    providerId = obj.optInt("providerId");
  }
}
