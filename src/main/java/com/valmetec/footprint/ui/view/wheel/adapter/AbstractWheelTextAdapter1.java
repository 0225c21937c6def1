package com.valmetec.footprint.ui.view.wheel.adapter;

import android.content.Context;

import com.valmetec.footprint.ui.view.wheel.WheelViewDate;

/**
 * Supplies the texts of a WheelViewDate and its current index. The wheel is a NumberPicker that
 * draws its own rows, so the item layout, text view id and text sizes given here are not used.
 */
public abstract class AbstractWheelTextAdapter1 {

    private int currentIndex;
    private WheelViewDate wheel;

    public AbstractWheelTextAdapter1(Context context, int itemResource, int itemTextResource, int currentIndex, int maxTextSize, int minTextSize) {
        this.currentIndex = currentIndex;
    }

    public void setItemTextResource(int itemTextResource) {
        // The NumberPicker shows the texts itself; there is no item view to look the id up in.
    }

    /**
     * Called by WheelViewDate.setViewAdapter.
     */
    public void setWheel(WheelViewDate wheel) {
        this.wheel = wheel;
        showOnWheel();
    }

    /**
     * Also re-sends the texts, so after a data change the wheel shows the new list at this index.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        showOnWheel();
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    private void showOnWheel() {
        if (wheel == null) {
            return;
        }
        String[] texts = new String[getItemsCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = getItemText(i).toString();
        }
        // NumberPicker checks the displayed values against the range, so they are cleared before
        // the range changes and set again after.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setCurrentItem(currentIndex);
    }
}
