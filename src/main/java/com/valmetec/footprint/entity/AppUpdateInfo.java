package com.valmetec.footprint.entity;

public class AppUpdateInfo {

    //下载地址
    public String url;

    //是否强制更新
    public boolean force;
}
