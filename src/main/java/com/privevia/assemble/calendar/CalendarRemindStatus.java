/*
 * Three failure outcomes of adding a calendar reminder: account, event and reminder.
 */
package com.privevia.assemble.calendar;

public enum CalendarRemindStatus {
    //日历账户添加失败
    _CALENDAR_ERROR,
    //日历事件添加失败
    _EVENT_ERROR,
    //日历提醒添加失败
    _REMIND_ERROR;
}
