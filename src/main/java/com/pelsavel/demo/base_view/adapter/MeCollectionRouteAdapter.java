/*
 * Backs a list of collected routes, binding each Route into a recycled route_list_item row through
 * a ViewHolder. Thumbnails are fetched by Universal Image Loader with options built once in the
 * constructor. Every row shows a delete control, and confirming its dialog first calls
 * deleteRoute, which records the route's index and sends the cancel request; the row is then
 * removed locally and the list refreshed. On a request error the route is put back at its old
 * index, clamped to the current size. routeList is the caller's own list, so these removals and
 * reinsertions also change it.
 */
package com.pelsavel.demo.base_view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelsavel.demo.Application;
import com.pelsavel.demo.Constants;
import com.pelsavel.demo.R;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.rest_call.RestCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeCollectionRouteAdapter extends BaseAdapter  {
    /**
     * The constructor replaces this empty list with the caller's list reference, so edits here are
     * visible to the caller and the other way round.
     */
    private List<Route> routeList = new ArrayList<>();
    private OnRouteListComponentCLickListener onRouteListComponentCLickListener;
    private Context mContext;
    /**
     * Shared by every imageLoader call; null until initImageLoadOption runs in the constructor.
     */
    private DisplayImageOptions options;

    public List<Boolean> routeIsCollected;
    public List<Boolean> routeIsLiked;

    public MeCollectionRouteAdapter(Context context, List<Route> routes) {
        this.routeList = routes;
        this.mContext = context;
        this.routeIsCollected = new ArrayList<Boolean>();
        this.routeIsLiked = new ArrayList<Boolean>();
        initImageLoadOption();
    }

    @Override
    public int getCount() {
        return routeList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for an empty list; an out-of-range index on a non-empty list still
        // throws from List.get.
        Object result = null;
        if (!routeList.isEmpty()) {
            result = routeList.get(i);
        }
        return result;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift whenever a row is removed or reinserted.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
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
            holder.deleteRoute = (RelativeLayout) convertView.findViewById(R.id.rl_delete_route);
            holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_route_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Null only when the list is empty, in which case the recycled row keeps its old content.
        final Route currentRoute = (Route)getItem(position);
        if (currentRoute != null) {

            // A null or empty URL shows the empty-URI placeholder from the options.
            imageLoader(currentRoute.getThumbnailURL(), holder.routeThumbnail, holder.pb);
            holder.routeCityName.setText(currentRoute.getCityName());
            holder.routeScenicName.setText(currentRoute.getScenicName());
            holder.routeDescription.setText(currentRoute.getDescription());
            holder.routeLikeNum.setText(String.valueOf(currentRoute.getLikeCount()));
            holder.deleteRoute.setVisibility(View.VISIBLE);
            // The listener captures this bind's position and route; notifyDataSetChanged rebinds
            // the rows, so later clicks use fresh values.
            holder.deleteRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder dailog = new AlertDialog.Builder(mContext);
                    dailog.setMessage("确认取消收藏");
                    dailog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removal is local and immediate; a failed request puts the row back.
                            deleteRoute(currentRoute);
                            // Must follow deleteRoute, which looks up the route's index before
                            // removal; called after this line, indexOf would return -1.
                            routeList.remove(position);
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    dailog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dailog.show();
                }
            });
        }
        return convertView;
    }

    /**
     * Snapshots the route's current index, builds the request parameters and fires the request;
     * the caller removes the row afterwards. Application.currentUserInfo must be non-null, since
     * its id is read here.
     */
    public void deleteRoute(final Route currentRoute){
        Log.e("delte route function","b4deleteeeeeeeeeeeeeeeee");
        final int index = routeList.indexOf(currentRoute);
        RestCallManager restCallManager = new RestCallManager();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", String.valueOf(Application.currentUserInfo.getId()));
        paramMap.put("type", "1");
        paramMap.put("target_id", String.valueOf(currentRoute.getId()));
        paramMap.put("access_token", "");

        // Success needs no work, because the row is already gone from the list.
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("--------","onResponse DONOTHINGGGGGGG");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("myCollectionAdapter", error.toString());
                // The clamp keeps the insert index valid if the list shrank in the meantime: index
                // 4 with only 2 routes left inserts at position 2, the end.
                routeList.add(Math.min(index, routeList.size()), currentRoute);
                notifyDataSetChanged();
            }
        };

        // The target URL joins the base_url and cancel_collection_route string resources; the
        // outcome arrives through the two listeners above.
        restCallManager.restCall(mContext, Constants.REST_CALL_GET_METHOD, paramMap, mContext.getString(R.string.base_url) + mContext.getString(R.string.cancel_collection_route),
                responseListener, errorListener);
    }

    /**
     * Appends without notifyDataSetChanged, so the caller must call it for the list to redraw.
     */
    public void addItem(List<Route> newRouteList) {
        for (Route r : newRouteList) {
            this.routeList.add(r);
        }
    }

    /**
     * Shifts by one: position 1 returns the first route, and position 0 throws
     * IndexOutOfBoundsException.
     */
    public Route getItemUsePosition(int position) {
        return routeList.get(position -1);
    }

    public interface OnRouteListComponentCLickListener {
        void onComponentClick(View v, int p);
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        ImageView routeThumbnail;
        TextView routeCityName;
        TextView routeScenicName;
        TextView routeDescription;
        TextView routeLikeNum;
        ImageButton ibtnCollection;
        ImageButton ibtnLike;
        RelativeLayout deleteRoute;
        ProgressBar pb;
    }

    private void initImageLoadOption() {
        // resetViewBeforeLoading matters for recycled rows, because it clears the previous route's
        // thumbnail before the new one arrives.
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

    /**
     * Shows pb while the image loads and hides it once loading completes or fails; a failure also
     * shows a Toast naming the failure type.
     */
    public void imageLoader(String imageUrl, ImageView iv, final ProgressBar pb) {

        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(imageUrl, iv, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // message stays null for a failure type that matches no case below.
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }
                        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                        pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pb.setVisibility(View.GONE);
                    }
                });
    }
}
