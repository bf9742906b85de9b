/*
 * Called by ObbManager once all requested expansion files are mounted, or at once when none were
 * requested.
 */
package com.dratalor.main;

public interface ObbMountCallback
{
    void onAllObbMounted();
}
