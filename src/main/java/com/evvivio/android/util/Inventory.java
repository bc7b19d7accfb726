/*
 * Gathers purchases through a package-private adder and gives callers a fresh copy of the list, so
 * their changes never reach the stored purchases.
 */
package com.evvivio.android.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
