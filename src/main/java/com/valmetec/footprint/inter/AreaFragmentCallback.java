package com.valmetec.footprint.inter;

/**
 * Receives the area and street chosen in AreaDialogFragment.
 */
public interface AreaFragmentCallback {

    void onAreaSelectCallback(String area, String street);
}
