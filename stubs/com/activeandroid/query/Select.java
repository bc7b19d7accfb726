// Stand-in for ActiveAndroid (com.activeandroid), which no registry here serves: SELECT queries over a model's table.
package com.activeandroid.query;

public class Select {

    public From from(Class<? extends com.activeandroid.Model> table) {
        return new From(table);
    }
}
