/*
 * Holds a client's account and profile fields, plus string constants whose values match lowercase
 * keys such as first_name and phone_number.
 */
package com.evvivio.android.classes;

public class Client
{

    public static final String ID = "id";
    public static final String TOKEN = "token";
    public static final String NAME = "name";
    public static final String FIRSTNAME = "first_name";
    public static final String LASTNAME = "last_name";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String PHONENUMBER = "phone_number";

    public String username;
    public String password;
    public String token;
    public String name;
    public String firstname;
    public String lastname;
    public String phoneNumber;
    public String description;
    /**
     * Holds date strings and a pregnancy status; a new PeriodDate starts with status NOTPREGNANT.
     */
    public PeriodDate periodDate;
}
