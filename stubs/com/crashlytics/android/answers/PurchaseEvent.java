// Plain stand-in for Fabric Answers' purchase event (an analytics service), which can't be had here.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent {

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return this;
    }

    public PurchaseEvent putItemName(String itemName) {
        return this;
    }

    public PurchaseEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        return this;
    }
}
