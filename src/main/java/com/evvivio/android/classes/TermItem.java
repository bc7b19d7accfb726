package com.evvivio.android.classes;

/**
 * A pair of title and body text.
 */
public class TermItem
{
    public String title;
    public String body;
}
