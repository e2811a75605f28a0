/*
 * Shows collections in two tabs of the inherited TabHost, labelled 线路 and 点评. Their contents are
 * the views Lv_my_collection_tabroute and Lv_my_collection_tabcomment from the
 * me_collection_activity layout; no data is loaded here.
 */
package com.pelsavel.demo.me_info;

import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TabHost;

import com.pelsavel.demo.R;

public class MeCollectionActivity extends TabActivity {
    ListView lv_collect_route_list;
    ListView lv_collect_comment_list;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_collection_activity);
        Log.e("xxxxx", "onClick: Collection init ");
        TabHost tabHost = getTabHost(); //注意其继承了 TabActivity

        // Each TabSpec gets a distinct tag, tab1 or tab2, which the TabHost uses to tell the tabs
        // apart.
        TabHost.TabSpec tab1 = tabHost.newTabSpec("tab1").setIndicator("线路").setContent(R.id.Lv_my_collection_tabroute);
        tabHost.addTab(tab1);


        //产生另一Tab  
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2").setIndicator("点评").setContent(R.id.Lv_my_collection_tabcomment);
        tabHost.addTab(tab2);
    }
}
