/*
 * Builds POST requests to the JSON API and queues them through one lazily created shared client.
 * sendRequest adds version and flavor parameters to the caller's map, derives a cache key from the
 * URL and every parameter, and hands a CachedStringRequest to the queue inherited from
 * VolleyQueueManager. When caching is off, the matching cache entry is expired first so the
 * request reaches the network.
 */
package app.account2;

import android.content.Context;

import com.welmenex.irib.App;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.DiskBasedCache;

import java.util.Map;

/**
 * Implements HTTP logic for api calls.
 */
public class ApiClient extends VolleyQueueManager {

    public static ApiClient apiClient;

    /**
     * Creates the shared client on the first call, using that call's context; later calls return
     * the same instance whatever context they pass, and synchronized keeps two threads from
     * creating it twice.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (apiClient == null)
            apiClient = new ApiClient(context, true);
        return apiClient;
    }

    public ApiClient(Context context, boolean startImmediately) {
        super(context, startImmediately);
    }

    public void sendRequest(String name,
                            Map<String, String> params,
                            String tag,
                            boolean useCache,
                            int cacheMins,
                            Response.Listener<String> responseListener,
                            Response.ErrorListener errorListener) {

        String baseURL = String.format("https://service.example/api/%s.json", name);

        /**
         * Supplement params.
         */
        params.put("versioncode",
                String.valueOf(App.getVersionCode()));
        // These puts write into the caller's map, so the caller sees both keys afterwards and they
        // become part of the cache key below.
        params.put("flavor", "acme");

        // Cache key: the URL followed by each key=value pair.
        StringBuilder keyBuilder = new StringBuilder(baseURL);
        // The map's iteration order decides the key, and pairs have no separator: {a=1,
        // flavor=acme} appends a=1flavor=acme to the URL.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            keyBuilder.append(entry.getKey());
            keyBuilder.append("=");
            keyBuilder.append(entry.getValue());
        }
        String cacheKey = keyBuilder.toString();

        params.toString();

        CachedStringRequest request = new CachedStringRequest(Request.Method.POST,
                baseURL,
                params,
                cacheKey,
                cacheMins,
                responseListener,
                errorListener);
        request.setTag(tag);
        // 20-second timeout, one retry, and a backoff multiplier of 1, so the retry waits the same
        // 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        // With useCache the cached entry is kept; otherwise it is expired before queuing, so the
        // request goes to the network.
        if (!useCache)
            ((DiskBasedCache) getQueue().getCache()).invalidate(cacheKey, true);
        getQueue().add(request);
    }

}
