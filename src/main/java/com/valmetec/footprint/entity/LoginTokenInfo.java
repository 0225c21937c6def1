package com.valmetec.footprint.entity;

public class LoginTokenInfo {

    public String token;
}
