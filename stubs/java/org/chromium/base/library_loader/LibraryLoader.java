/*
 * Stand-in for the Chromium base library that the Crosswalk web runtime bundles, which can't be had
 * here: the native-library loader with the members this project's code reaches (get, and the flag
 * mLoaded that CrossWalkUtil sets by reflection once it has loaded the library itself).
 */
package org.chromium.base.library_loader;

public class LibraryLoader {

    private static LibraryLoader sInstance;

    /** Whether the runtime's native library is loaded. */
    private boolean mLoaded;

    /** The one loader of this process. The real one fails with ProcessInitException. */
    public static synchronized LibraryLoader get(int libraryProcessType) throws ProcessInitException {
        // libraryProcessType is ignored here; Chromium's loader throws when a later call names
        // another type.
        if (sInstance == null) {
            sInstance = new LibraryLoader();
        }
        return sInstance;
    }
}
