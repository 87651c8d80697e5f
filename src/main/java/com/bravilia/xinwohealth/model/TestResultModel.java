/*
 * Plain bean for one row of the result list: a level value, a time, and a type code that tells a
 * record row from a date header. It holds no logic.
 */
package com.bravilia.xinwohealth.model;

/**
 * 检测记录列表的条目：1000 一条记录，1001 当天的日期头
 */
public class TestResultModel {

    // 健康等级
    private int value;
    private long time;
    private int type;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
