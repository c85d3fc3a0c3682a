/*
 * Lets the user pick a province and then a city, and returns "province city" as the Pos extra with
 * RESULT_OK. Provinces and cities come from pos.json in assets, parsed by Gson. One list and one
 * ArrayAdapter show both levels; the province field decides which level is shown and what a tap or
 * Back does.
 */
package com.ys.js;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ys.data.Pos;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * 选择所在地：先选省份，再选城市，以"省份 城市"放在Pos中返回(RESULT_OK)。省市数据在assets/pos.json
 */
public class PosActivity extends UMengActivity {
    private Pos pos = null;
    private Pos.Province province = null; // 已选的省份，为null时列出省份
    private TextView titleView = null;
    private ArrayAdapter<String> adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_layout);
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow goes through onBackPressed, so it behaves like the
                // system Back key.
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.titleView);
        // try-with-resources closes the asset stream whether or not parsing succeeds.
        try (Reader reader = new InputStreamReader(getAssets().open("pos.json"), "UTF-8")) {
            pos = new Gson().fromJson(reader, Pos.class);
        } catch (IOException e) {
            Log.e("ZVEZDA", "读取省市数据失败------------------>" + e.toString());
            // Without the data there is nothing to show, so the page closes and the caller gets no
            // result.
            finish();
            return;
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.posListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list position maps straight to an index in pos.province, because showProvinces
                // fills the adapter in the same order.
                if (province == null) {
                    province = pos.province.get(position);
                    titleView.setText(province.name);
                    adapter.clear();
                    // The title switches to the province name, and the list now holds that
                    // province's cities.
                    adapter.addAll(province.city);
                } else {
                    Intent data = new Intent();
                    // Example: province "A" and city "B" give the string "A B".
                    data.putExtra("Pos", province.name + " " + province.city.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        showProvinces();
    }

    private void showProvinces() {
        // Clearing the selection returns taps to province mode.
        province = null;
        titleView.setText("选择省份");
        adapter.clear();
        for (Pos.Province item : pos.province) {
            adapter.add(item.name);
        }
    }

    @Override
    public void onBackPressed() {
        // From the city list, Back returns to the provinces. Only from the province list does it
        // close the page without a result.
        if (province != null) {
            showProvinces();
        } else {
            super.onBackPressed();
        }
    }
}
