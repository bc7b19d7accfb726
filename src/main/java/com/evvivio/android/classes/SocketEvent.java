/*
 * Event name strings; events lists LAST_QUESTIONS and AfterQuestions, while LISTEN_QUESTIONS has
 * the value Post.
 */
package com.evvivio.android.classes;

public class SocketEvent
{
    public static final String CREATE_QUESTION = "CreateQuestion";
    public static final String LISTEN_QUESTIONS = "Post";
    public static final String LAST_QUESTIONS = "LastQuestions";

    public static String[] events =
    {
        LAST_QUESTIONS,
        "AfterQuestions"
    };
}
