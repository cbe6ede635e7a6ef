/*
 * A component factory that builds a UserAgentPublisher from the container's registered heartbeats
 * and one shared HeartBeatStorage, creating that storage on first use. INSTANCE lets a single
 * factory serve every registration.
 */
package app.useragent;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

public final class UserAgentComponent implements ComponentFactory {

    public static final UserAgentComponent INSTANCE = new UserAgentComponent();

    @Override
    public final Object create(ComponentContainer componentScope) {
        // The scope collects every registered HeartBeat, even an empty set.
        Set<HeartBeat> heartBeatSet = componentScope.setOf(HeartBeat.class);
        // Lazily create the shared storage (double-checked locking)
        HeartBeatStorage storage = HeartBeatStorage.instance;
        if (storage == null) {
            synchronized (HeartBeatStorage.class) {
                // The second check under the class lock ensures that two threads passing the first
                // check create only one storage. Because the field is volatile, the unlocked read
                // sees a fully built object.
                storage = HeartBeatStorage.instance;
                if (storage == null) {
                    storage = new HeartBeatStorage();
                    HeartBeatStorage.instance = storage;
                }
            }
        }
        return new UserAgentPublisher(heartBeatSet, storage);
    }

}
