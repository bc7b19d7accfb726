/*
 * Holds an id and a reason string, set directly or through the two-argument constructor.
 */
package com.evvivio.android.classes;

public class Report
{
    public long id;
    public String reason;

    public Report()
    {
    }

    public Report(long id, String reason)
    {
        this.id = id;
        this.reason = reason;
    }
}
