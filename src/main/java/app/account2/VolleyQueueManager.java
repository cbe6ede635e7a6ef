package app.account2;

import android.content.Context;

import com.android.volley.toolbox.HttpHeaderParser;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.Map;

/**
 * Instantiates Volley queues.
 */
public class VolleyQueueManager {

    // The single instance.
    public static VolleyQueueManager instance;

    public RequestQueue requestQueue;
    public File cacheDir;

    /**
     * A queue is built only when startImmediately is true. Otherwise the current field, possibly
     * null, is returned. The size argument is 10 * 1024 * 1024 = 10,485,760.
     */
    public final RequestQueue getOrCreateQueue(boolean startImmediately) {
        if (requestQueue == null && startImmediately) {
            DiskBasedCache cache = new DiskBasedCache(cacheDir, 10 * 1024 * 1024);
            BasicNetwork network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
        }
        return requestQueue;
    }

    public VolleyQueueManager(Context context, boolean startImmediately) {
        // cacheDir must be set before getOrCreateQueue runs, because queue creation reads it.
        cacheDir = context.getCacheDir();
        requestQueue = getOrCreateQueue(startImmediately);
    }

    /**
     * Always passes true, so a manager constructed with false still gets a queue on first use.
     */
    public RequestQueue getQueue() {
        // return the queue then.
        return getOrCreateQueue(true);
    }

    /**
     * Creates a Cache Entry for Volley.
     *
     * @param response      The response to parse.
     * @param expirationMin The expiry time to calculate.
     * @return An entry with a TTL + SWR policy.
     */
    public static Cache.Entry parseCacheEntry(NetworkResponse response, long expirationMin) {
        Cache.Entry entry = null;
        long presentTime = System.currentTimeMillis();
        // Get cache headers.
        Map<String, String> headers = response.headers;

        long serverDate = 0;
        long ttl;
        long softTTL;

        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        String serverEtag = null;
        serverEtag = headers.get("ETag");

        // Refresh after expirationMin minutes, expire after twice that.
        softTTL = presentTime + expirationMin * 60 * 1000;
        // Times come from the local clock, not the server Date. For 5 minutes, softTtl is now +
        // 300,000 ms and ttl is now + 600,000 ms. With 0, both equal now.
        ttl = presentTime + 2 * expirationMin * 60 * 1000;

        entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softTTL;
        entry.ttl = ttl;

        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    public static class CachedStringRequest extends StringRequest {

        public Map<String, String> params;
        public long cacheMinutes;
        public String cacheKey;

        public CachedStringRequest(int method,
                                   String url,
                                   Map<String, String> params,
                                   String cacheKey,
                                   long cacheMinutes,
                                   Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            this.cacheMinutes = cacheMinutes;
            this.cacheKey = cacheKey;
        }

        // Parses the body as a string and attaches a cache entry.
        @Override
        public Response<String> parseNetworkResponse(NetworkResponse response) {
            // The body is decoded with the platform default charset. Any exception becomes an
            // error result instead of propagating.
            String parsed;
            try {
                parsed = new String(response.data);
                Cache.Entry entry = parseCacheEntry(response, cacheMinutes);
                return Response.success(parsed, entry);
            } catch (Exception e) {
                e.printStackTrace();
                VolleyError error = new VolleyError("Error parsing network response");
                return Response.error(error);
            }
        }

        // Request parameters (the POST body).
        @Override
        public Map<String, String> getParams() {
            return params;
        }

        // Cache key.
        @Override
        public String getCacheKey() {
            return this.cacheKey;
        }
    }

}
