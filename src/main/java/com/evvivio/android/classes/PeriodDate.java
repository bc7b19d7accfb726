/*
 * Holds date and serverDate strings, a status that defaults to NOTPREGNANT, and an isDate flag
 * that defaults to true.
 */
package com.evvivio.android.classes;

public class PeriodDate
{
    public static final String NOTPREGNANT = "not pregnant";
    public static final String PREGNANT = "pregnant";
    public static final String IMPLANTAION = "implantation";


    public String date;
    public String serverDate;
    public String status = NOTPREGNANT;
    public boolean isDate = true;
}
