/*
 * Holds only three string constants and no instance state.
 */
package com.evvivio.android.classes;

public class FinancialItem
{
    public static final String BAZAAR_CREDIT_PACKAGES = "bazaar_credit_packages";
    public static final String BAZAAR_RSA = "bazaar_RSA";
    public static final String CREDIT = "credit";
}
