package com.valmetec.footprint.util;

/**
 * EventBus message. Code 1001 reloads the record list, 1002 carries sign info.
 */
public class EventMsg {

    public int code;

    public String msg1;

    public String msg2;
}
