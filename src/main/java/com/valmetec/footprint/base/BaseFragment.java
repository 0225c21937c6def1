package com.valmetec.footprint.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(provideLayoutId(), container, false);
        initOnCreateView();
        return view;
    }

    public abstract int provideLayoutId();

    /**
     * Called from onCreateView once view holds the inflated layout.
     */
    protected abstract void initOnCreateView();
}
