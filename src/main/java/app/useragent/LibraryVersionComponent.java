package app.useragent;

import android.content.Context;

import app.vendor.platform.components.ComponentContainer;
import app.vendor.platform.components.ComponentFactory;
import app.vendor.platform.components.ComponentScope;

/**
 * Builds a LibraryVersion from a fixed name and a version string that the formatter derives from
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
    public final Object create(ComponentScope componentScope) {
        // The version is computed on each create call because it needs the Context, which only the
        // scope supplies.
        return new LibraryVersion(
                this.libraryName,
                this.versionFormatter
                        .transform(((ComponentContainer) componentScope)
                                .get(Context.class)));
    }

}
