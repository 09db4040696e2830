/*
 * Stand-in for the Chromium base library that the Crosswalk web runtime bundles, which can't be had
 * here: the checked exception LibraryLoader.get declares.
 */
package org.chromium.base.library_loader;

public class ProcessInitException extends Exception {

    public ProcessInitException(int errorCode) {
        // Here the code survives only in the message; Chromium's exception keeps it for
        // getErrorCode.
        super("process init failed: " + errorCode);
    }
}
