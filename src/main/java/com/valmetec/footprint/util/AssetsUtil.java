package com.valmetec.footprint.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.footprint.entity.LocationInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AssetsUtil {

    /**
     * Areas and their streets from the asset location.json. Empty if the asset cannot be read.
     */
    public static List<LocationInfo> locationList() {
        try (Reader reader = new InputStreamReader(
                UIUtil.getContext().getAssets().open("location.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<List<LocationInfo>>() {}.getType());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
