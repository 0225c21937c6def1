package com.valmetec.footprint.ui.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.valmetec.footprint.ui.view.wheel.adapter.AbstractWheelTextAdapter1;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts built on NumberPicker. The texts and the current index come from an
 * AbstractWheelTextAdapter1; the picker's own value and scroll callbacks are passed on to the
 * wheel listeners.
 */
public class WheelViewDate extends NumberPicker implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private int scrollState = SCROLL_STATE_IDLE;

    public WheelViewDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnValueChangedListener(this);
        setOnScrollListener(this);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * The adapter keeps this wheel and shows its texts and current index on it at once and
     * whenever its index changes.
     */
    public void setViewAdapter(AbstractWheelTextAdapter1 adapter) {
        adapter.setWheel(this);
    }

    /**
     * Moves without animation and without telling the changing listeners.
     */
    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldVal, newVal);
        }
        // A tap on the row above or below moves the picker without any scroll state, and a drag
        // can still settle after the picker reported idle. Such a change is a whole move on its
        // own, so the scroll listeners hear it start and finish.
        if (scrollState == SCROLL_STATE_IDLE) {
            notifyScrollingStarted();
            notifyScrollingFinished();
        }
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int newState) {
        if (scrollState == SCROLL_STATE_IDLE && newState != SCROLL_STATE_IDLE) {
            notifyScrollingStarted();
        } else if (scrollState != SCROLL_STATE_IDLE && newState == SCROLL_STATE_IDLE) {
            notifyScrollingFinished();
        }
        scrollState = newState;
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }
}
