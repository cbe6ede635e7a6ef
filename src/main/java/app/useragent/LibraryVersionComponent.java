package app.useragent;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Builds a HeartBeat from a fixed name and a version string that the formatter derives from
 * the container's Context.
 */
public final class LibraryVersionComponent implements ComponentFactory {

    public final String libraryName;
    public final Transformer versionFormatter;

    public LibraryVersionComponent(String libraryName, Transformer versionFormatter) {
        this.libraryName = libraryName;
        this.versionFormatter = versionFormatter;
    }

    @Override
    public final Object create(ComponentContainer componentScope) {
        // The version is computed on each create call because it needs the Context, which only the
        // scope supplies.
        return HeartBeat.create(
                this.libraryName,
                this.versionFormatter
                        .transform(componentScope.get(Context.class)));
    }

}
