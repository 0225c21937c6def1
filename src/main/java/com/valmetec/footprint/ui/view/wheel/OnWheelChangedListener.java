package com.valmetec.footprint.ui.view.wheel;

/**
 * Told each time the wheel's current item changes by user input.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelViewDate wheel, int oldValue, int newValue);
}
