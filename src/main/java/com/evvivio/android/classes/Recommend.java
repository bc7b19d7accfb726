/*
 * Wraps either an Advertisement or a User, depending on which constructor builds it.
 */
package com.evvivio.android.classes;

public class Recommend
{
    public Advertisement advertisement;
    public User user;

    public String type = "";

    public Recommend(Advertisement advertisement)
    {
        this.advertisement = advertisement;
    }

    public Recommend(User user)
    {
        this.user = user;
    }


    /**
     * True only when built with a non-null Advertisement; type starts as an empty string and is
     * not set here.
     */
    public boolean isAdvertisement()
    {
        return advertisement != null;
    }
}
