package com.valmetec.footprint.entity;

import java.io.Serializable;

public class UserDetailInfo implements Serializable {

    public String id;

    public String name;

    public String phoneNumber;

    public String district;

    public String street;

    /**
     * The company as the user typed it.
     */
    public String companyId;

    public boolean isNullName() {
        return name == null || name.isEmpty();
    }
}
