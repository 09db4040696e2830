/*
 * Stand-in for the Crosswalk web runtime (org.xwalk.core), which can't be had here: only the flag
 * CrossWalkUtil sets by reflection once it has loaded the runtime's library itself.
 */
package org.xwalk.core.internal;

class XWalkViewDelegate {

    /** Whether the runtime's native library is loaded. */
    private static boolean sLibraryLoaded = false;
}
