package app.player.track;

import f.f.a.b.o1.a0;
import f.f.a.b.o1.w;

import java.io.IOException;

/**
 * Retries without limit on attempts; the delay depends only on the exception type.
 */
public final class RetryErrorPolicy extends w {

    @Override
    public int a(int dataType) {
        return Integer.MAX_VALUE;
    }

    @Override
    public long b(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        if (exception instanceof a0) {
            // a0 failures always wait 5000 ms, whatever the error count.
            return 5000;
        }
        return -9223372036854775807L;
    }
}
