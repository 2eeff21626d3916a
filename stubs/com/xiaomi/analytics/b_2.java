/*
 * Stand-in for the analytics SDK's action factory under its short name: c makes a custom action.
 */
package com.xiaomi.analytics;

public class b_2 {
    public static a_2 c() {
        return new a_2();
    }
}
