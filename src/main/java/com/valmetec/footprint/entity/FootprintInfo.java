package com.valmetec.footprint.entity;

/**
 * One location fix, stored through AiOrm until it is uploaded.
 */
public class FootprintInfo {

    /**
     * Primary key, set by the ORM on save.
     */
    public long id;

    public double latitude;

    public double longitude;

    public long createTime;

    /**
     * 0 until uploaded, then 1.
     */
    public int is_reported;
}
