package app.useragent;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

/**
 * AutoValue gives value equality, so equal name/version pairs collapse in sets.
 */
@AutoValue
public abstract class HeartBeat {

    @Nonnull
    public abstract String getName();

    @Nonnull
    public abstract String getVersion();
}
