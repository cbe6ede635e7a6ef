package app.account2;

import android.content.Context;

import d.u.s;

import f.a.b.l;
import f.a.b.o;
import f.a.b.p;
import f.a.b.t;
import f.a.b.w.i_2;

import java.io.File;
import java.util.Map;

/**
 * Instantiates Volley queues.
 */
public class VolleyQueueManager {

    // The single instance.
    public static VolleyQueueManager instance;

    public o requestQueue;
    public File cacheDir;

    /**
     * A queue is built only when startImmediately is true. Otherwise the current field, possibly
     * null, is returned. The size argument is 10 * 1024 * 1024 = 10,485,760.
     */
    public final o getOrCreateQueue(boolean startImmediately) {
        if (requestQueue == null && startImmediately) {
            f.a.b.w.d_2 cache = new f.a.b.w.d_2(cacheDir, 10 * 1024 * 1024);
            f.a.b.w.b network = new f.a.b.w.b(new f.a.b.w.f_2());
            requestQueue = new o(cache, network);
            requestQueue.c();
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
    public o getQueue() {
        // return the instance then.
        return getOrCreateQueue(true);
    }

    /**
     * Creates a Cache Entry for Volley.
     *
     * @param response      The response to parse.
     * @param expirationMin The expiry time to calculate.
     * @return An entry with a TTL + SWR policy.
     */
    public static f.a.b.b.a parseCacheEntry(l response, long expirationMin) {
        f.a.b.b.a entry = null;
        long presentTime = System.currentTimeMillis();
        // Get cache headers.
        Map<String, String> headers = response.b;

        long serverDate = 0;
        long ttl;
        long softTTL;

        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = s.H0(headerValue);
        }

        String serverEtag = null;
        serverEtag = headers.get("ETag");

        // Refresh after expirationMin minutes, expire after twice that.
        softTTL = presentTime + expirationMin * 60 * 1000;
        // Times come from the local clock, not the server Date. For 5 minutes, f is now + 300,000
        // ms and e is now + 600,000 ms. With 0, both equal now.
        ttl = presentTime + 2 * expirationMin * 60 * 1000;

        entry = new f.a.b.b.a();
        entry.a = response.a;
        entry.b = serverEtag;
        entry.f = softTTL;
        entry.e = ttl;

        entry.c = serverDate;
        entry.g = headers;

        return entry;
    }

    public static class CachedStringRequest extends i_2 {

        public Map<String, String> headers;
        public long cacheMinutes;
        public String cacheKey;

        public CachedStringRequest(int method,
                                   String url,
                                   Map<String, String> headers,
                                   String cacheKey,
                                   long cacheMinutes,
                                   p.b<String> listener,
                                   p.a errorListener) {
            super(method, url, listener, errorListener);
            this.headers = headers;
            this.cacheMinutes = cacheMinutes;
            this.cacheKey = cacheKey;
        }

        // Parses the body as a string and attaches a cache entry.
        @Override
        public p<String> u(l response) {
            // The body is decoded with the platform default charset. Any exception becomes an
            // error result instead of propagating.
            String parsed;
            try {
                parsed = new String(response.a);
                f.a.b.b.a entry = parseCacheEntry(response, cacheMinutes);
                return new p<>(parsed, entry);
            } catch (Exception e) {
                e.printStackTrace();
                t error = new t("Error parsing network response");
                return new p<>(error);
            }
        }

        // Request headers.
        @Override
        public Map<String, String> l() {
            return headers;
        }

        // Cache key.
        @Override
        public String h() {
            return this.cacheKey;
        }
    }

}
