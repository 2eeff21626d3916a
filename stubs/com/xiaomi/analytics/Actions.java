/*
 * Stand-in for the analytics SDK's action factory.
 */
package com.xiaomi.analytics;

public class Actions {
    public static Action newCustomAction() {
        return new Action();
    }
}
