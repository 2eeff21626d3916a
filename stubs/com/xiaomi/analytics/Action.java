/*
 * Stand-in for the analytics SDK's action: the parameters of one event, kept in the order they
 * were added (a name may come more than once).
 */
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.List;

public class Action {
    private final List<String> params = new ArrayList<>();

    public Action addParam(String name, Object value) {
        params.add(name + "=" + value);
        return this;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
