/*
 * Load error policy that retries HTTP data source failures every five seconds with no practical
 * retry limit; other load errors get no retry delay.
 */
package app.player.track;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

public final class RetryErrorPolicy extends DefaultLoadErrorHandlingPolicy {

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {
        // Sets the minimum retry count as high as an int allows, so the loader does not give up
        // because of the count alone.
        return Integer.MAX_VALUE;
    }

    @Override
    public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        if (loadErrorInfo.exception instanceof HttpDataSource.HttpDataSourceException) {
            // HttpDataSourceException failures always wait 5000 ms, whatever the error count.
            return 5000;
        }
        // The library treats C.TIME_UNSET as "do not retry", so these errors are not retried.
        return C.TIME_UNSET;
    }
}
