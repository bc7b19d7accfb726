/*
 * Declares a contract for expanding an app bar and asking whether it is collapsed.
 */
package com.evvivio.android.fragments;

interface Callbacks {
    public void setExpanded(boolean expanded);

    public boolean isAppBarCollapsed();
}
