/*
 * Plain data holder for one comment, with its author, post and timestamp strings as public fields
 * and no logic.
 */
package com.evvivio.android.classes;

public class Comment
{
    public long id;
    public String text;
    public String created_at;
    public User user;
    public boolean commentatorAndPostOwnerAreFriend;
    public boolean isAdvertise;
    public Post post;
    public String deleted_at;

    public Comment()
    {
    }
}
