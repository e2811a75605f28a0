package com.pelsavel.demo.base_view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.util.Tools;

import java.util.List;

/**
 * List adapter for routes shown in a PullToRefreshListView. The list passed in is held by
 * reference, so addItem changes the caller's list too. headerCount is the number of header rows
 * the ListView puts before the first route (the pull-to-refresh header counts as one).
 */
public class RouteListAdapter extends BaseAdapter {
    private List<Route> routeList;
    private Context mContext;
    private DisplayImageOptions options;
    private int headerCount;

    public RouteListAdapter(Context context, List<Route> routes) {
        this(context, routes, 1);
    }

    protected RouteListAdapter(Context context, List<Route> routes, int headerCount) {
        this.routeList = routes;
        this.mContext = context;
        this.headerCount = headerCount;
        initImageLoadOption();
    }

    @Override
    public int getCount() {
        return routeList.size();
    }

    @Override
    public Object getItem(int i) {
        return routeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * View-holder pattern: every field is set on each bind because rows are recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.route_list_item, parent, false);
            holder.routeThumbnail = (ImageView) convertView.findViewById(R.id.iv_route_list_thumbnail);
            holder.routeCityName = (TextView) convertView.findViewById(R.id.tv_route_list_city_name);
            holder.routeScenicName = (TextView) convertView.findViewById(R.id.tv_route_list_scenic_name);
            holder.routeDescription = (TextView) convertView.findViewById(R.id.tv_route_list_route_description);
            holder.routeLikeNum = (TextView) convertView.findViewById(R.id.tv_route_list_like_num);
            holder.ibtnCollection = (ImageButton) convertView.findViewById(R.id.ibtn_route_list_collection);
            holder.ibtnLike = (ImageButton) convertView.findViewById(R.id.ibtn_route_list_like);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Route currentRoute = (Route) getItem(position);
        Tools.imageLoader(currentRoute.getThumbnailURL(), options, holder.routeThumbnail);
        holder.routeCityName.setText(currentRoute.getCityName());
        holder.routeScenicName.setText(currentRoute.getScenicName());
        holder.routeDescription.setText(currentRoute.getDescription());
        holder.routeLikeNum.setText(String.valueOf(currentRoute.getLikeCount()));
        holder.ibtnLike.setImageResource(currentRoute.getIsLike() == 1
                ? R.mipmap.ic_like_pressed : R.mipmap.ic_like);
        holder.ibtnCollection.setImageResource(currentRoute.getIsCollection() == 1
                ? R.mipmap.ic_collected : R.mipmap.ic_collection);
        return convertView;
    }

    /**
     * Appends without calling notifyDataSetChanged; the caller must notify for the list to
     * refresh.
     */
    public void addItem(List<Route> newRouteList) {
        for (Route r : newRouteList) {
            this.routeList.add(r);
        }
    }

    /**
     * Maps a ListView position to its route: the header rows come first, so with one header
     * position 1 is the first route.
     */
    public Route getItemUsePosition(int listPosition) {
        return routeList.get(listPosition - headerCount);
    }

    public class ViewHolder {
        ImageView routeThumbnail;
        TextView routeCityName;
        TextView routeScenicName;
        TextView routeDescription;
        TextView routeLikeNum;
        ImageButton ibtnCollection;
        ImageButton ibtnLike;
    }

    private void initImageLoadOption() {
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.scenic_image_ic_empty) // resource or drawable, if the url is empty or blank
                .showImageOnFail(R.drawable.scenic_image_ic_error)      // resource or drawable, if the url is error of can't be decoded
                .resetViewBeforeLoading(true) // reset view before loading or not
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)    // make image quite good but not consume too much memory
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)) // add fade animation
                .build();
    }
}
