package com.valmetec.footprint.ui.view.wheel;

/**
 * Told when the wheel starts moving and when it comes to rest.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelViewDate wheel);

    void onScrollingFinished(WheelViewDate wheel);
}
