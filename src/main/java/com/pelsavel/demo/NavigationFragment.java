/*
 * Inflates the tab layout without attaching it, because the fragment manager adds the returned
 * view itself, and gives its button one click handler. The fragment has no fields and keeps no
 * state.
 */
package com.pelsavel.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavel.demo.navigation.NavigationSelectScenicActivity;

/**
 * "Navigation" tab: its button opens the scenic area map of NavigationSelectScenicActivity.
 */
public class NavigationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_tab2_fragment, container, false);
        rootView.findViewById(R.id.bt_navigation_select_scenic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is the context, so this works only while the fragment is attached.
                Intent intent = new Intent(getActivity(), NavigationSelectScenicActivity.class);
                startActivity(intent);
            }
        });
        return rootView;
    }
}
