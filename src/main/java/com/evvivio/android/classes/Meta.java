/*
 * Holds a type and a target, with the target id stored as a string.
 */
package com.evvivio.android.classes;

import java.io.Serializable;

public class Meta implements Serializable
{
    public String type;
    public String target_type;
    public String target_id;

    /**
     * Throws NumberFormatException when target_id is null or not a decimal number.
     */
    public long getTragetId()
    {
        return Long.parseLong(target_id);
    }

}
