/*
 * Builds user-agent text from heartbeats. The set given at construction is formatted once, and the
 * entries in the shared storage are appended on each call.
 */
package app.useragent;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class UserAgentPublisher implements UserAgentSource {

    public final String heartBeats;
    public final HeartBeatStorage storage;

    public UserAgentPublisher(Set<HeartBeat> heartBeatSet, HeartBeatStorage storage) {
        this.heartBeats = formatHeartBeats(heartBeatSet);
        this.storage = storage;
    }

    @Override
    public String getUserAgent() {
        Set<HeartBeat> registered;
        synchronized (this.storage.heartBeats) {
            registered = Collections.unmodifiableSet(this.storage.heartBeats);
        }
        // With nothing in storage, the fixed text is returned alone; otherwise the stored entries
        // follow it after a space.
        if (registered.isEmpty()) {
            return heartBeats;
        }

        synchronized (this.storage.heartBeats) {
            Set<HeartBeat> all = Collections.unmodifiableSet(this.storage.heartBeats);
            return heartBeats + ' ' + formatHeartBeats(all);
        }
    }

    /**
     * Each entry becomes name/version, joined by single spaces with none at the end. For example,
     * entries (a, 1) and (b, 2) give "a/1 b/2" in the set's iteration order, and an empty set
     * gives an empty string.
     */
    public static String formatHeartBeats(Set<HeartBeat> heartBeatSet) {
        StringBuilder sb = new StringBuilder();
        Iterator<HeartBeat> it = heartBeatSet.iterator();

        while (it.hasNext()) {
            HeartBeat lib = it.next();

            sb.append(lib.getName());
            sb.append('/');
            sb.append(lib.getVersion());

            if (it.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }
}
