/*
 * Parses a version-detail JSON reply into the fields used for update decisions. Absent keys leave
 * zero or an empty string, and parse returns this so it can be chained after construction.
 */
package app.update.model;

import org.json.JSONObject;

public class AppVersion {

    public int versionCode;
    public int forceUpdateVersion;
    public String latestChanges;
    public String updateLink;

    public AppVersion parse(JSONObject object) {
        object.optInt("id");
        object.optString("code");
        versionCode = object.optInt("version");
        object.optString("version_name");
        object.optString("name");
        latestChanges = object.optString("latest_changes");
        updateLink = object.optString("update_link");
        forceUpdateVersion = object.optInt("force_update_version");
        return this;
    }
}
