/*
 * Shows a dialog listing phone regions read from a JSON file in the app assets, and records the
 * one the user taps. onCreateView reads the file with Gson into Region objects and lists them
 * through an ArrayAdapter, which shows each Region's toString text. A tap stores the region and
 * closes the dialog. onDismiss then calls the registered listener, where callers can read
 * getSelectedItem. If the file cannot be read, or it parses to null, the list is empty.
 */
package com.zego.videoconference.business.activity.region;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zego.videoconference.R;
import com.zego.zegosdk.Logger.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Region picker for phone numbers. Lists the regions of the country-code file in the assets
 * (REGION_FILE, a JSON list of {"name", "phoneCode"}); a tap picks one and closes the picker.
 */
public class RegionFragment extends DialogFragment {

    private static final String TAG = "RegionFragment";

    public static final String REGION_FILE = "englishCountryJson";

    /**
     * Called on every close, whether or not a region was picked; it must be set before the dialog
     * closes to be notified.
     */
    private OnDismissListener onDismissListener;
    private Region selectedItem;

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Filled by Gson from the JSON fields name and phoneCode. The row text puts two spaces and a
     * plus sign between them: name "Japan" with phoneCode "81" shows as "Japan  +81".
     */
    public static class Region {
        private String name;
        private String phoneCode;

        public String getName() {
            return name;
        }

        public String getPhoneCode() {
            return phoneCode;
        }

        @Override
        public String toString() {
            return name + "  +" + phoneCode;
        }
    }

    public static RegionFragment newInstance() {
        return new RegionFragment();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * The region picked, or null when the picker was closed without a pick.
     */
    public Region getSelectedItem() {
        return selectedItem;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_region, container, false);
        List<Region> regions = readRegions();
        ListView listView = view.findViewById(R.id.region_list);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, regions));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            // Stored before dismiss, so the value is already set when onDismiss reaches the
            // listener.
            selectedItem = regions.get(position);
            dismiss();
        });
        return view;
    }

    private List<Region> readRegions() {
        // Read as UTF-8; try-with-resources closes the asset stream on both success and
        // IOException.
        try (Reader reader = new InputStreamReader(requireContext().getAssets().open(REGION_FILE), StandardCharsets.UTF_8)) {
            List<Region> regions = new Gson().fromJson(reader, new TypeToken<List<Region>>() {
            }.getType());
            // A null result, as Gson gives for an empty file, falls through to the empty list
            // below.
            if (regions != null) {
                return regions;
            }
        } catch (IOException e) {
            Logger.printLog(TAG, "readRegions() failed: " + e.getMessage());
        }
        // An empty list still gives the ListView a valid adapter, so the picker opens with no rows
        // instead of failing.
        return new ArrayList<>();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
