/*
 * Callback that hands over a JSON array of slides and an interval.
 */
package app.market.home;

import org.json.JSONArray;

public interface JsonItemListener {
    void onItemsReceived(JSONArray slides, int interval);
}
