package com.valmetec.footprint.entity;

import java.util.List;

public class LocationInfo {

    //行政区
    public String area;

    //该区的街道
    public List<String> street;
}
