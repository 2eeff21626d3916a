/*
 * Stand-in for the analytics SDK's event: only the kind of id an event is sent with.
 */
package com.xiaomi.analytics;

public class LogEvent {
    public enum IdType {
        TYPE_DEFAULT,
        TYPE_GUID
    }
}
