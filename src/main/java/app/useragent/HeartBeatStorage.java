/*
 * A process-wide set of heartbeats added at runtime; readers lock on the set itself.
 */
package app.useragent;

import java.util.HashSet;
import java.util.Set;

public class HeartBeatStorage {

    public final Set<HeartBeat> heartBeats = new HashSet<>();

    public static volatile HeartBeatStorage instance;

}
