/*
 * An immutable pair of name and version that names a library in user-agent text. A hand-written
 * value class supplies the null checks, equality, hashing and text form. Instances come only from
 * create.
 */
package app.useragent;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

@AutoValue
public abstract class HeartBeat {

    @Nonnull
    public abstract String getName();

    @Nonnull
    public abstract String getVersion();

    /**
     * Throws NullPointerException for a null name or version, so the formatter never meets a null
     * part.
     */
    public static HeartBeat create(String name, String version) {
        return new Value(name, version);
    }

    /**
     * The value class that @AutoValue stands for: two entries are equal when name and version are.
     */
    static final class Value extends HeartBeat {

        private final String name;
        private final String version;

        Value(String name, String version) {
            if (name == null) {
                throw new NullPointerException("Null name");
            }
            if (version == null) {
                throw new NullPointerException("Null version");
            }
            this.name = name;
            this.version = version;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            // Accepts any HeartBeat, not only Value, and compares through the getters.
            if (!(o instanceof HeartBeat)) {
                return false;
            }
            HeartBeat that = (HeartBeat) o;
            return name.equals(that.getName()) && version.equals(that.getVersion());
        }

        @Override
        public int hashCode() {
            // Mixes the two hashes with a multiplier, so swapping name and version usually changes
            // the hash; equal values always hash the same.
            return (name.hashCode() * 1000003) ^ version.hashCode();
        }

        @Override
        public String toString() {
            return "HeartBeat{name=" + name + ", version=" + version + "}";
        }
    }
}
