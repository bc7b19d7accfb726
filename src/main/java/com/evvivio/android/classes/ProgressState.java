/*
 * Wraps a single progressCount integer and has no logic.
 */
package com.evvivio.android.classes;

public class ProgressState
{
    public int progressCount;

}
