package com.valmetec.footprint.entity;

import java.util.List;

/**
 * One page of sign records; total counts the records on all pages.
 */
public class RecordInfo {

    private List<ListBean> list;

    private int total;

    public List<ListBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public static class ListBean {

        //"yyyy-MM-dd HH:mm:ss"
        private String createDate;

        private String buildingName;

        public String getCreateDate() {
            return createDate;
        }

        public String getBuildingName() {
            return buildingName;
        }
    }
}
