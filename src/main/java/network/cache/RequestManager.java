/*
 * Builds cached POST string requests and adds them to one shared queue. addRequest fills the URL
 * pattern and adds a version code header. It then derives a cache key from the URL and every
 * header, sets the tag and retry policy, and optionally expires the cached copy before queuing.
 * getInstance creates the shared instance with caching enabled on its first call.
 */
package network.cache;

import android.content.Context;

import app.brimevio.BrimevioInstallationReporter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.DiskBasedCache;

import java.util.Map;

/**
 * Class for building and queuing network request on the queue, with depending
 * callbacks on the responses.
 */
public class RequestManager extends CacheQueue {

    public static RequestManager _instance;

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore the
     * context.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new RequestManager(context, true);
        }
        return _instance;
    }

    public RequestManager(Context context, boolean setCache) {
        super(context, setCache);
    }

    public void addRequest(String url, String param,
                           Map<String, String> headers, String tag, boolean fresh,
                           int cachePeriod,
                           Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {

        // url is a format pattern: "item/%s" with param "42" gives "item/42". A pattern without a
        // specifier ignores param.
        url = String.format(url, param);

        // Add the version code
        if (BrimevioInstallationReporter.instance == null) {
            synchronized (BrimevioInstallationReporter.class) {
                if (BrimevioInstallationReporter.instance == null) {
                    BrimevioInstallationReporter.instance = new BrimevioInstallationReporter();
                }
            }
        }
        // The caller's map is modified, so it must be non-null and mutable. This header also
        // becomes part of the cache key below.
        headers.put("versioncode",
                String.valueOf(BrimevioInstallationReporter.brimevioVersion));

        String cacheKey = url;

        // Append the headers to the cache key
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // URL "a" with headers x=1 and y=2 gives a key such as "ax=1y=2". The pairs follow the
            // map's iteration order.
            cacheKey += entry.getKey() + "=" + entry.getValue();
        }

        CachedStringRequest request = new CachedStringRequest(Request.Method.POST,
                url, headers,
                cacheKey,
                cachePeriod,
                listener, errorListener);
        // The tag lets callers cancel queued requests as a group.
        request.setTag(tag);

        // 10 second timeout with a single retry
        request.setRetryPolicy(
                new DefaultRetryPolicy(10000,
                        1,
                        1.0F));

        // Invalidate the cached entry unless fresh
        if (!fresh) {
            ((DiskBasedCache) getRequestQueue(true).getCache()).invalidate(cacheKey, true);
        }

        // Passing true to invalidate above zeroes both TTLs, so a non-fresh call goes to the
        // network. getRequestQueue(true) also builds the queue if the constructor got setCache
        // false.
        getRequestQueue(true).add(request);
    }

}
