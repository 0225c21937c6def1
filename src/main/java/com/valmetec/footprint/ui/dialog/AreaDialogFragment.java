/*
 * Presents a bottom-anchored two-wheel picker: the first wheel lists the areas from
 * AssetsUtil.locationList(), and the second lists the streets of the selected area. initView fills
 * both adapters and sets both wheels to index 0. When the area wheel stops scrolling,
 * updateStreetView swaps in that area's street list and moves the street wheel back to its first
 * entry. Changing listeners keep each adapter's current index equal to its wheel position. On
 * confirm, the area name and street string go to the host activity, but only if it implements
 * AreaFragmentCallback; every click then drops the callback and dismisses.
 */
package com.valmetec.footprint.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.valmetec.footprint.R;
import com.valmetec.footprint.entity.LocationInfo;
import com.valmetec.footprint.inter.AreaFragmentCallback;
import com.valmetec.footprint.ui.view.wheel.OnWheelScrollListener;
import com.valmetec.footprint.ui.view.wheel.WheelViewDate;
import com.valmetec.footprint.ui.view.wheel.adapter.AbstractWheelTextAdapter1;
import com.valmetec.footprint.util.AssetsUtil;

import java.util.List;

/**
 * 行政区域
 */
public class AreaDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Assigned in onAttach from the host context and left null if the host does not implement the
     * interface; in that case confirm just dismisses.
     */
    AreaFragmentCallback areaFragmentCallback;
    WheelViewDate wheelViewArea;
    WheelViewDate wheelViewStreet;
    PickerAreaAdapter pickerAreaAdapter;
    PickerStreetAdapter pickerStreetAdapter;


    public static final AreaDialogFragment newInstance(){
        return new AreaDialogFragment();
    }

    public void show(FragmentManager fm){
        // A null manager means there is nowhere to show the dialog, so the call is silently
        // ignored.
        if (fm == null){
            return;
        }

        final String tag = getClass().getName();

        // An instance that is already added or visible is not added again, so repeated calls do
        // not stack transactions.
        if (isAdded() || isVisible()){
            return;
        }

        fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AreaFragmentCallback){
            areaFragmentCallback = (AreaFragmentCallback)context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the Dialog, because the theme
        // is read at that point.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getDialog() == null || getDialog().getWindow() == null){
            return;
        }

        Window win = getDialog().getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Anchors the window to the bottom at full width, with a height that fits its content.
        params.gravity = Gravity.BOTTOM;

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_area_select, container, false);

        wheelViewArea = view.findViewById(R.id.area);
        wheelViewStreet = view.findViewById(R.id.street);

        // Must run after both wheels are found and before the listeners are registered, because it
        // creates the adapters that the listeners and updateStreetView read.
        initView();

        wheelViewArea.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelViewDate wheel) {

            }

            @Override
            public void onScrollingFinished(WheelViewDate wheel) {
                // The street list is refreshed only once scrolling settles, not for each item
                // passed on the way.
                updateStreetView();
            }
        });

        wheelViewArea.addChangingListener((wheel, oldValue, newValue) -> {

            if (pickerAreaAdapter != null) {
                // Keeps the adapter's selected index equal to the wheel position as it changes.
                pickerAreaAdapter.setCurrentIndex(newValue);
            }

        });

        wheelViewStreet.addChangingListener((wheel, oldValue, newValue) -> {
            if (pickerStreetAdapter != null) {
                pickerStreetAdapter.setCurrentIndex(newValue);
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);

        return view;
    }

    /**
     * Reads the area wheel's position and hands that area's street list to the street adapter,
     * which resets its own index to 0. It then moves the street wheel to the first street. For
     * example, stopping on area 2 shows infos.get(2).street starting at entry 0.
     */
    public void updateStreetView(){
        int pCurrent = wheelViewArea.getCurrentItem();

        pickerStreetAdapter.updateData(pickerAreaAdapter.getStreet(pCurrent));
        wheelViewStreet.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.sure){

            if (areaFragmentCallback != null) {
                int current = wheelViewArea.getCurrentItem();
                // Wheel positions are used directly as list indexes, so each area is expected to
                // have at least one street for the lookup below.
                LocationInfo info = pickerAreaAdapter.infos.get(current);

                int streetCurrent = wheelViewStreet.getCurrentItem();

                String street = pickerStreetAdapter.infos.get(streetCurrent);

                // Only the area name and the street string are passed back, not the LocationInfo
                // itself.
                areaFragmentCallback.onAreaSelectCallback(info.area, street);
            }
        }

        // The callback is cleared on every click, confirm or cancel, so any further click before
        // dismissal reports nothing.
        areaFragmentCallback = null;
        dismiss();
    }

    private void initView(){
        // The full area list is loaded each time the view is created, and both wheels start at
        // index 0.
        final List<LocationInfo> infos = AssetsUtil.locationList();

        pickerAreaAdapter = new PickerAreaAdapter(getContext(), infos);
        wheelViewArea.setViewAdapter(pickerAreaAdapter);
        wheelViewArea.setCurrentItem(0);
        pickerAreaAdapter.setCurrentIndex(0);

        pickerStreetAdapter = new PickerStreetAdapter(getContext(), pickerAreaAdapter.getStreet(0));
        wheelViewStreet.setViewAdapter(pickerStreetAdapter);
        wheelViewStreet.setCurrentItem(0);
        pickerStreetAdapter.setCurrentIndex(0);
    }

    private static class PickerAreaAdapter extends AbstractWheelTextAdapter1 {

        List<LocationInfo> infos;

        PickerAreaAdapter(Context context, List<LocationInfo> infos) {

            super(context, R.layout.item_myinfo, 0, 0, 16, 16);
            setItemTextResource(R.id.tempValue);

            this.infos = infos;
        }

        /**
         * Returns the stored street list of the area at pIndex.
         */
        public List<String> getStreet(int pIndex) {
            return infos.get(pIndex).street;
        }

        @Override
        public int getItemsCount() {
            return infos.size();
        }


        @Override
        protected CharSequence getItemText(int index) {
            // An out-of-range position renders as empty text instead of throwing.
            if (index >= 0 && index < infos.size()) {
                return infos.get(index).area;
            }
            return "";
        }
    }

    private static class PickerStreetAdapter extends AbstractWheelTextAdapter1 {

        List<String> infos;

        PickerStreetAdapter(Context context, List<String> infos) {

            super(context, R.layout.item_myinfo, 0, 0, 16, 16);
            setItemTextResource(R.id.tempValue);

            this.infos = infos;
        }

        void updateData(List<String> streets) {
            // Swaps the backing list by reference and resets the selected index to 0 so it stays
            // within the new list.
            this.infos = streets;
            setCurrentIndex(0);
        }


        @Override
        public int getItemsCount() {
            return infos.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The same bounds guard as the area adapter: an out-of-range index yields empty text.
            if (index >= 0 && index < infos.size()) {
                return infos.get(index);
            }
            return "";
        }
    }

}
