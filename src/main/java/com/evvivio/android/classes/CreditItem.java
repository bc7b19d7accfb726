/*
 * Holds a credit item's text fields, its product id and an isSelected flag.
 */
package com.evvivio.android.classes;

public class CreditItem
{
    public String price;
    public String title;
    public String type;
    public String description;
    public boolean isSelected;
    public String productId;
}
