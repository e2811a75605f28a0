package com.pelsavel.demo;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 选择城市
 * Lists the cities of R.array.cities; a tap returns the city to ScenicFragment in the extra
 * "city" with RESULT_OK.
 */
public class ChoseCityActivity extends ListActivity {

    private String[] cities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cities = getResources().getStringArray(R.array.cities);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("city", cities[position]);
        setResult(RESULT_OK, intent);
        finish();
    }
}
