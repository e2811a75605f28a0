package com.pelsavel.demo.base_view.adapter;

import android.content.Context;

import com.pelsavel.demo.base_structure.Route;

import java.util.List;

/**
 * Route adapter of the home list, which has two header rows (the pull-to-refresh header and the
 * advertisement head), so its first route is at list position 2.
 */
public class RecommendRouteAdapter extends RouteListAdapter {

    public RecommendRouteAdapter(Context context, List<Route> routes) {
        super(context, routes, 2);
    }
}
