package com.valmetec.footprint.entity;

public class QrCodeInfo {

    /**
     * "1" when the user works in the scanned building, else "0".
     */
    private String status;

    public String getStatus() {
        return status;
    }
}
