/*
 * Reads location.json from the assets once, builds each place's search key, sorts the places, and
 * shows them in a list with a letter header on the first row of each letter. Each keystroke in the
 * search box refilters that same sorted list through show. Tapping a row sets its phone code as
 * the result and closes the page.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.model.LocationInfo;
import com.sd.quantum.email.model.LocationSort;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.LanguageUtil;
import unnamed.SimpleListAdapter;
import unnamed.SimpleTextWatcher;

/**
 * Picks a country or region (assets/location.json) by index letter or search, and returns its area code as
 * LOCATION_PREFIX.
 */
public class V2LocationActivity extends BaseActivity {

    /**
     * The sorted list, filled once; show filters it and sets showLetter on these same objects each
     * time, so the flags only fit the current search.
     */
    private final List<LocationSort> locations = new ArrayList<>();
    private SimpleListAdapter<LocationSort> locationAdapter;

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_location);
        findViewById(R.id.iv_location_back).setOnClickListener(v -> onBackPressed());
        boolean english = LanguageUtil.isEnglish(this);
        // If the asset can't be read, the IOException is printed and the page shows whatever was
        // added before it failed.
        try (Reader reader = new InputStreamReader(getAssets().open("location.json"), StandardCharsets.UTF_8)) {
            List<LocationInfo> infos = new Gson().fromJson(reader, new TypeToken<List<LocationInfo>>() {
            }.getType());
            for (LocationInfo info : infos) {
                LocationSort sort = new LocationSort(info, english);
                // The key is lowercased with Locale.ROOT, as show does with the query, so search
                // ignores case; any part matches, e.g. a key ending " 86" contains the query "86".
                sort.searchKey = (sort.name + " " + sort.simpleSpell + " " + sort.wholeSpell + " " + info.getPhone_code()).toLowerCase(Locale.ROOT);
                locations.add(sort);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Uses LocationSort's own ordering; show relies on places that share a sortLetter sitting
        // next to each other, or a letter would head more than one group.
        Collections.sort(locations);
        // Starts with no data; show("") at the end of this method fills it.
        locationAdapter = new SimpleListAdapter<LocationSort>(this, null) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LocationSort sort = items.get(position);
                // Passes the letter only for a group's first row and null otherwise, so only that
                // row gets a header.
                return row(convertView, sort.showLetter ? sort.sortLetter : null, null, sort.name, "+" + sort.locationInfo.getPhone_code());
            }
        };
        ListView listView = findViewById(R.id.lv_location);
        listView.setAdapter(locationAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter holds the filtered list, so position indexes the rows shown, not
            // locations.
            LocationSort sort = (LocationSort) locationAdapter.getItem(position);
            setResult(RESULT_OK, new Intent().putExtra("LOCATION_PREFIX", sort.locationInfo.getPhone_code()));
            finish();
        });
        EditText searchView = findViewById(R.id.et_location_search);
        searchView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty box gives "", which every key contains, so the whole list comes back.
                show(s.toString().trim().toLowerCase(Locale.ROOT));
            }
        });
        show("");
    }

    /**
     * The places whose name, spelling or code holds the key; each letter's first place shows the letter.
     */
    private void show(String key) {
        List<LocationSort> shown = new ArrayList<>();
        String letter = null;
        for (LocationSort sort : locations) {
            if (sort.searchKey.contains(key)) {
                // letter starts as null, so the first match always shows its letter; e.g. letters
                // A, A, B give true, false, true.
                sort.showLetter = !sort.sortLetter.equals(letter);
                letter = sort.sortLetter;
                shown.add(sort);
            }
        }
        locationAdapter.setData(shown);
    }
}
