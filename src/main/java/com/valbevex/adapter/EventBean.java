package com.valbevex.adapter;

import java.util.Date;

/**
 * One logged battery event: when it happened and what it says.
 */
public class EventBean {
    /**
     * Set the date before the bean reaches EvensAdapter, which formats it without a null check.
     */
    private Date date;
    private String msg;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
