package com.pelsavel.demo.base_view.adapter;

import android.content.Context;

import com.pelsavel.demo.base_structure.Route;

import java.util.List;

/**
 * Route adapter of the user's route list (one pull-to-refresh header row, as RouteListAdapter).
 */
public class MeRouteListAdapter extends RouteListAdapter {

    public MeRouteListAdapter(Context context, List<Route> routes) {
        super(context, routes, 1);
    }
}
