/*
 * String values for a post's type; MessageHandler sets QUESTION on the Post it builds for
 * chooseResponder messages.
 */
package com.evvivio.android.classes;

public class PostType
{
    public static final String CONTENT = "content";
    public static final String MEDICAL_QUESTION = "medical-question";
    public static final String CONVERSATION = "conversation";
    public static final String ADVERTISEMENT = "advertisement";
    public static final String QUESTION    = "question";

}
