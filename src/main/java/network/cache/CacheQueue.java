/*
 * Creates and starts a Volley request queue over a disk cache in the app's cache directory, and
 * defines a string request whose cache entry expires after a caller-chosen number of minutes
 * instead of following the server's cache headers. The constructor records the cache directory
 * before building the queue, because the disk cache is created in that directory.
 * CachedStringRequest is an inner class, so it needs an enclosing instance. Its
 * parseNetworkResponse turns the body into a string and attaches the entry built by
 * parseCacheHeaders.
 */
package network.cache;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.util.Map;

/**
 * Volley request queue backed by a disk based cache.
 */
public class CacheQueue {

    /**
     * Stays null when the constructor gets allowCache false, until a later getRequestQueue(true)
     * builds it.
     */
    public RequestQueue requestQueue;
    public File cacheDir;

    /**
     * Caching for complete application.
     */
    public CacheQueue(Context context, boolean allowCache) {
        cacheDir = context.getCacheDir();
        requestQueue = getRequestQueue(allowCache);
    }

    /**
     * Builds a cache entry from the response headers.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response,
                                                long timeout) {
        // Both expiry times are counted from the moment the response is parsed, not from the
        // server Date.
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;

        long serverDate = 0;
        String serverEtag;
        long ttl;
        long softTtl;

        String headerValue = headers.get("Date");
        if (headerValue != null) {
            // Parsed to epoch milliseconds; without a Date header the entry keeps serverDate 0.
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        // timeout is in minutes. With 5, softTtl is now plus 300000 ms and ttl is now plus 600000
        // ms. Volley serves the entry directly for 5 minutes, then serves it while refreshing for
        // 5 more minutes, then refetches it.
        softTtl = now + timeout * 60 * 1000;
        ttl = now + timeout * 2 * 60 * 1000;

        Cache.Entry entry = new Cache.Entry();

        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softTtl;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    /**
     * Builds the queue only when none exists and setCache is true; with setCache false and no
     * queue yet it returns null. Later calls return the same started queue.
     */
    public final RequestQueue getRequestQueue(boolean setCache) {
        if (requestQueue == null && setCache) {

            // 10 mega-bytes of devices cache size
            DiskBasedCache cache = new DiskBasedCache(cacheDir, 10485760);

            BasicNetwork network = new BasicNetwork(new HurlStack());

            requestQueue = new RequestQueue(cache, network);

            //Don't forget to start the volley request queue
            requestQueue.start();
        }

        return requestQueue;
    }

    /**
     * Caches under a caller-given key and sets expiry from cacheMinutes through parseCacheHeaders.
     */
    public class CachedStringRequest extends StringRequest {
        public String cacheKey;
        public Map<String, String> headers;
        public long cacheMinutes;

        public CachedStringRequest(int method, String url,
                                   Map<String, String> headers, String key, long cacheMinutes,
                                   Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);

            this.headers = headers;
            this.cacheMinutes = cacheMinutes;
            this.cacheKey = key;
        }

        @Override
        public String getCacheKey() {
            return cacheKey;
        }

        @Override
        public Map<String, String> getParams() {
            // The map passed in as headers is returned here, so Volley sends it as the
            // form-encoded body of the POST rather than as HTTP headers.
            return this.headers;
        }

        @Override
        public Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes the body with the platform default charset. Any exception while parsing
                // becomes a VolleyError, delivered to the error listener.
                String parsed = new String(response.data);
                Cache.Entry entry =
                        parseCacheHeaders(response, cacheMinutes);

                return Response.success(parsed, entry);
            } catch (Exception e) {
                e.printStackTrace();

                VolleyError error = new VolleyError("Error parsing network response");

                return Response.error(error);
            }
        }
    }

}
