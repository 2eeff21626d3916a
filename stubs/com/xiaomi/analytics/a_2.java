/*
 * Stand-in for the analytics SDK's action under its short name: h, f and g add a text, a whole
 * number and a long number parameter.
 */
package com.xiaomi.analytics;

public class a_2 extends Action {
    public void h(String name, String value) {
        addParam(name, value);
    }

    public void f(String name, int value) {
        addParam(name, value);
    }

    public void g(String name, long value) {
        addParam(name, value);
    }
}
