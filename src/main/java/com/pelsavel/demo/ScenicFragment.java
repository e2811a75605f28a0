/*
 * Shows a home tab: a pull-to-refresh list of recommended routes for the current city, topped by a
 * header holding an advertisement pager, a page indicator and a contribute button, plus a search
 * box that filters routes by scenic spot name. onCreate seeds four fixed advertisements, registers
 * with Application's listener list, hooks the AMap location listener and starts a fix when a
 * network is present. onCreateView builds the views and sends REST requests through
 * RestCallManager. Route responses replace recommendRouteList and install a new adapter. The
 * shared currentCity field feeds every request and changes through the city chooser (request code
 * 0) or through the location dialog, each of which asks for routes again.
 */
package com.pelsavel.demo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelsavel.demo.base_structure.Advertisement;
import com.pelsavel.demo.base_structure.Route;
import com.pelsavel.demo.base_structure.ScenicSpot;
import com.pelsavel.demo.base_view.adapter.ImagePagerAdapter;
import com.pelsavel.demo.base_view.adapter.RecommendRouteAdapter;
import com.pelsavel.demo.design_route.CurrentCityScenicActivity;
import com.pelsavel.demo.design_route.ExistingRouteActivity;
import com.pelsavel.demo.rest_call.ResponseHandler;
import com.pelsavel.demo.rest_call.RestCallManager;
import com.pelsavel.demo.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Acts as the click listener for five views told apart by id in onClick, as the key listener for
 * the search box, and as an Application.EventHandler, whose two callbacks are empty here.
 */
public class ScenicFragment extends Fragment implements View.OnClickListener,
		Application.EventHandler, View.OnKeyListener {
	private Button btnChoseCity;
	static String TAG = "ScenicHelper";

	/**
	 * Start value only; onCreate overwrites it with the city cached in Application before any
	 * request is sent.
	 */
	private String currentCity = "北京";
	/**
	 * Passed as the scenic filter on pull refresh, city change and location switch; this class
	 * never assigns it, so those requests send an empty scenic_name.
	 */
	private String currentScenic = null;

	private ProgressDialog progressDialog = null;

	/**
	 * List order matters: page i of the advertisement pager shows entry i, and
	 * showAdvertisementPage indexes this list with the pager's current item.
	 */
	private List<Advertisement> advertisementList = new ArrayList<Advertisement>();
	/**
	 * Each route response swaps in a new list object, so an adapter built earlier keeps pointing
	 * at the list it was built with.
	 */
	private List<Route> recommendRouteList = new ArrayList<Route>();

	private AutoCompleteTextView etSearchScenic;

	private ImageButton mClearSearchBtn;
	private InputMethodManager mInputMethodManager;
	private AMapLocationClient aMapLocationClient;
	private Application mApplication;

	/**
	 * Message code sent to myHandler; handleMessage does not check it.
	 */
	static final int REFRESH_LISTVIEW = 0;
	RecommendRouteAdapter recommendRouteAdapter;
	private PullToRefreshListView pListView;
	private View lvRecommendRouteHeadView;
	private Context mContext;
	private ListView lvSearchScenic;
	/**
	 * The same list object backs the dropdown ListView adapter and every autocomplete adapter, and
	 * getCurrentCityScenics fills it.
	 */
	private List<String> currentCityScenicNameList = new ArrayList<String>();

	FlowIndicator flowIndicator;
	ViewPager mViewPager;
	Handler myHandler;
	Timer mTimer;
	ImagePagerAdapter imagePagerAdapter;
	private LinearLayout llNetError;
	private ImageView ivNetError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Four fixed entries with ids 0 to 3, matching pager positions 0 to 3.
		Advertisement ad1 = new Advertisement();
		ad1.setImageURL("http://storage.scenic-demo.example/storage/spot_covers/cover0001.jpg");
		ad1.setPageURL("http://www.baidu.com");
		ad1.setId(0);
		advertisementList.add(ad1);
		Advertisement ad2 = new Advertisement();
		ad2.setImageURL("http://storage.scenic-demo.example/storage/spot_covers/cover0002.jpg");
		ad2.setPageURL("http://www.baidu.com");
		ad2.setId(1);
		advertisementList.add(ad2);
		Advertisement ad3 = new Advertisement();
		ad3.setImageURL("http://storage.scenic-demo.example/storage/spot_covers/cover0003.jpg");
		ad3.setPageURL("http://www.baidu.com");
		ad3.setId(2);
		advertisementList.add(ad3);
		Advertisement ad4 = new Advertisement();
		ad4.setImageURL("http://storage.scenic-demo.example/storage/spot_covers/cover0004.jpg");
		ad4.setPageURL("http://www.baidu.com");
		ad4.setId(3);
		advertisementList.add(ad4);

		progressDialog = new ProgressDialog(getActivity());
		// Removed again in onDestroy, so the two calls must stay paired.
		Application.mListeners.add(this);
		mApplication = Application.getInstance();
		aMapLocationClient = mApplication.getLocationClient();
		aMapLocationClient.setLocationListener(aMapLocationListener);
		// Built in onCreate on the main thread, so notifyDataSetChanged runs on the main looper
		// even when the message is sent elsewhere.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				recommendRouteAdapter.notifyDataSetChanged();
			}
		};
		currentCity = mApplication.getCachedCityName();
		// First route request: cached city, no scenic filter, which getRecommendRouteList turns
		// into an empty scenic_name.
		getRecommendRouteList(null);
		// A network state of 0 is treated as no connection: the location fix is only started
		// otherwise, and the user just gets a toast.
		if (NetUtil.getNetworkState(getActivity()) != 0) {
			aMapLocationClient.startLocation();
		} else {
			Toast.makeText(getActivity(), R.string.net_err, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.main_tab1_fragment, container, false);
		lvSearchScenic = (ListView) view
				.findViewById(R.id.lv_scenic_fragment_search_scenic);
		lvSearchScenic.setVisibility(View.GONE);
		// Shares currentCityScenicNameList as its data, so names added by getCurrentCityScenics
		// are the names this list shows.
		final ArrayAdapter<String> lvSearchScenicAdapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_dropdown_item_1line,
				currentCityScenicNameList);
		lvSearchScenic.setAdapter(lvSearchScenicAdapter);
		lvSearchScenic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The keyboard is closed before the dropdown is hidden and the tapped name is sent
				// as the scenic_name filter.
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
				lvSearchScenic.setVisibility(View.GONE);
				getRecommendRouteList(lvSearchScenicAdapter.getItem(position));
			}
		});
		btnChoseCity = (Button) view.findViewById(R.id.btn_chose_city);
		btnChoseCity.setText(currentCity);
		btnChoseCity.setOnClickListener(this);
		llNetError = (LinearLayout) view
				.findViewById(R.id.ll_scenic_fragment_net_error);
		ivNetError = (ImageView) view
				.findViewById(R.id.iv_scenic_fragment_net_error);
		ivNetError.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the banner's space in the layout when the network is
		// up.
		if (NetUtil.getNetworkState(getActivity()) == 0) {
			llNetError.setVisibility(View.VISIBLE);
		} else {
			llNetError.setVisibility(View.INVISIBLE);
		}
		etSearchScenic = (AutoCompleteTextView) view
				.findViewById(R.id.et_search_scenic);
		etSearchScenic.setOnClickListener(this);
		etSearchScenic.setOnKeyListener(this);

		// Loads the current city's scenic spot names for the search suggestions.
		getCurrentCityScenics();

		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mClearSearchBtn = (ImageButton) view
				.findViewById(R.id.ib_search_box_clear_text);
		mClearSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lvSearchScenic.setVisibility(View.GONE);
				// The dropdown is always hidden; the text is cleared and the keyboard closed only
				// when there is text to clear.
				if (!TextUtils.isEmpty(etSearchScenic.getText().toString())) {
					etSearchScenic.setText("");
					mInputMethodManager.hideSoftInputFromWindow(
							etSearchScenic.getWindowToken(), 0);
				}

			}
		});
		pListView = (PullToRefreshListView) view.findViewById(R.id.plistview);
		// Only pull-down refresh is on, which is why onPullUpToRefresh is left empty.
		pListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lvRecommendRouteHeadView = initRecommendRouteHeadView();
		// The header goes in before setAdapter, the order older ListView versions require for
		// header views.
		pListView.getRefreshableView().addHeaderView(lvRecommendRouteHeadView);
		recommendRouteAdapter = new RecommendRouteAdapter(getActivity(),
				recommendRouteList);
		pListView.setAdapter(recommendRouteAdapter);
		// Second route request, now that pListView and its adapter exist for the response to
		// update.
		getRecommendRouteList(null);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("position id+++++++", position + "");
				// The position is passed on as given by the list, which counts its header rows,
				// and the adapter turns it into a route.
				Route r = recommendRouteAdapter
						.getItemUsePosition(position);
				Intent intent = new Intent(mContext,
						ExistingRouteActivity.class);
				Bundle argument = new Bundle();
				// Route must be Serializable for putSerializable to carry it to
				// ExistingRouteActivity.
				argument.putSerializable("selectedRoute", r);
				intent.putExtras(argument);
				startActivity(intent);
			}
		});

		pListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e("++++++++++++--=====", "refresh 一次");
						// Current time with date and time in abbreviated form, shown as the last
						// update time under the pull header.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_ABBREV_ALL);
						pListView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在刷新");
						pListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
						pListView.getLoadingLayoutProxy().setReleaseLabel(
								"释放开始刷新");
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"最后更新时间:" + label);
						// MyTask waits, asks for routes again with currentScenic, then ends the
						// refresh animation.
						new MyTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
		return view;
	}

	/**
	 * Builds the list header; it reads advertisementList, so the four entries from onCreate must
	 * already be in place.
	 */
	public View initRecommendRouteHeadView() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.scenic_fragment_listhead, null);
		Button btnContribute = (Button) v.findViewById(R.id.btn_contribute);
		btnContribute.setOnClickListener(this);
		flowIndicator = (FlowIndicator) v.findViewById(R.id.flow_indicator);
		// The indicator's dot count is fixed here from the list size, 4 with the seeded entries.
		flowIndicator.setCount(advertisementList.size());
		mViewPager = (ViewPager) v.findViewById(R.id.vp_advertisement_Image);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Called on every scroll frame with the index of the page at the left edge, so the
				// dot follows the drag rather than waiting for the page to settle.
				flowIndicator.setSeletion(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// URLs are copied in list order so pager page i shows advertisement i.
		List<String> imageUrls = new ArrayList<String>();
		for (int i = 0; i < advertisementList.size(); i++) {
			imageUrls.add(advertisementList.get(i).getImageURL());
		}
		imagePagerAdapter = new ImagePagerAdapter(getActivity(), imageUrls,
				R.layout.advertisement_gallery_item, R.id.iv_advertisement_img,
				R.id.pb_advertisement);
		mViewPager.setAdapter(imagePagerAdapter);
		// Treat a touch without movement as a click on the pager
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			// Per-gesture flag: reset on each ACTION_DOWN and set by any ACTION_MOVE, so even a
			// small drag cancels the click.
			private boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					moved = false;
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					moved = true;
				}
				// A down followed by an up with no move calls performClick, which reaches onClick
				// with the pager's id; returning false lets the pager still handle swipes.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP
						&& !moved) {
					v.performClick();
				}
				return false;
			}
		});
		mViewPager.setOnClickListener(this);
		return v;
	}

	/**
	 * Sends a GET with the current city and reads the "object" entry of the parsed response as a
	 * list of ScenicSpot.
	 */
	public void getCurrentCityScenics() {
		RestCallManager restCallManager = new RestCallManager();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cityname", currentCity);
		// The token is sent empty.
		paramMap.put("access_token", "");
		Response.Listener<String> responseListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				ResponseHandler handler = new ResponseHandler(Constants.SCENIC_SPOT_CLASS);
				List<ScenicSpot> currentScenicSpotList = (List<ScenicSpot>) handler
						.handlerGson(s).get("object");
				if (currentScenicSpotList != null) {
					// Cleared first, so another call replaces the names already there.
					currentCityScenicNameList.clear();
					for (ScenicSpot ss : currentScenicSpotList) {
						Log.e("+++++++--", ss.getName());
						currentCityScenicNameList.add(ss.getName());
						// A new adapter over the shared name list is set on every pass; the one
						// set on the last pass, covering all names, is the one that stays.
						ArrayAdapter<String> scenicCompleteAdapter = new ArrayAdapter<String>(
								mContext,
								android.R.layout.simple_dropdown_item_1line,
								currentCityScenicNameList);
						etSearchScenic.setAdapter(scenicCompleteAdapter);

					}
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Errors are only logged, so the suggestions keep whatever names they already had.
				Log.e("existingRouteActivity", volleyError.toString());
			}
		};
		restCallManager.restCall(getActivity(), Constants.REST_CALL_GET_METHOD, paramMap,
				getString(R.string.base_url)
						+ getString(R.string.get_sceniclist_route),
				responseListener, errorListener);
	}

	public void getAdvertisementList() {
		RestCallManager restCallManager = new RestCallManager();
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("access_token", "");
		Response.Listener<String> responseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				ResponseHandler handler = new ResponseHandler(Constants.ADVERTISEMENT_CLASS);
				Map<String, Object> responseMap = handler.handlerGson(s);
				advertisementList = (ArrayList<Advertisement>) responseMap
						.get("object");
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("existingRouteActivity", volleyError.toString());
			}
		};

	}

	/**
	 * For example, with no user signed in and scenicName null, the request carries
	 * cityname=currentCity, and scenic_id, scenic_name, user_id and access_token all empty.
	 */
	public void getRecommendRouteList(String scenicName) {
		RestCallManager restCallManager = new RestCallManager();
		Map<String, String> paramMap = new HashMap<String, String>();
		Log.e("--------", "dangqian chengshi " + currentCity);
		paramMap.put("cityname", currentCity);
		paramMap.put("scenic_id", "");
		paramMap.put("scenic_name", scenicName);
		paramMap.put(
				"user_id",
				(Application.currentUserInfo == null ? ""
						: String.valueOf(Application.currentUserInfo.getId())));
		paramMap.put("access_token", "");
		// Overwrites the scenic_name put above, so a null argument is sent as an empty string.
		paramMap.put("scenic_name", scenicName == null ? "" : scenicName);
		// Writes the same id the ternary above already stored when a user is signed in.
		if (Application.currentUserInfo != null) {
			Log.e("--------", "user buwei kong");
			paramMap.put("user_id",
					String.valueOf(Application.currentUserInfo.getId()));
		}
		Response.Listener<String> responseListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				Log.e("--------", "huidiaole fuck scenicRoute");
				// The progress dialog is closed on both the success and the error path, so the net
				// error retry in onClick never leaves it spinning.
				dismissDialog();
				ResponseHandler handler = new ResponseHandler(Constants.ROUTE_CLASS);
				Map<String, Object> responseMap = handler.handlerGson(s);
				recommendRouteList.clear();
				recommendRouteList = (ArrayList<Route>) responseMap
						.get("object");
				Log.e("--------", "fuck " + recommendRouteList.size());
				// A fresh adapter wraps the new list; the handler message notifies this adapter
				// through the field, and setAdapter then installs it in the list.
				recommendRouteAdapter = new RecommendRouteAdapter(mContext,
						recommendRouteList);
				myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
				pListView.setAdapter(recommendRouteAdapter);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e("existingRouteActivity", volleyError.toString());
				dismissDialog();
				// Shows the error banner; tapping it retries with the search box text.
				llNetError.setVisibility(View.VISIBLE);
			}
		};
		restCallManager.restCall(mContext, Constants.REST_CALL_GET_METHOD,
				paramMap, getString(R.string.base_url)
						+ getString(R.string.get_recommend_route),
				responseListener, errorListener);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Application.mListeners.remove(this);
		// Mirrors onCreate, which set this listener on the shared location client.
		aMapLocationClient.unRegisterLocationListener(aMapLocationListener);
	}

	/**
	 * Drives a pull-down refresh: it waits in the background, asks for routes again, then ends the
	 * refresh animation on the UI thread.
	 */
	private class MyTask extends AsyncTask<Void, Void, List<Route>> {

		@Override
		protected List<Route> doInBackground(Void... params) {
			try {
				// The two-second wait keeps the refresh indicator on screen before the request is
				// sent.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			List<Route> mArrayList = new ArrayList<Route>();
			getRecommendRouteList(currentScenic);
			// Returns an empty list; the routes arrive through the response listener in
			// getRecommendRouteList, not through this result.
			return mArrayList;
		}

		@Override
		protected void onPostExecute(List<Route> result) {
			// Ends the pull animation after the wait, whether or not the route response has
			// arrived yet.
			pListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private void startActivityForResult() {
		Intent i = new Intent(getActivity(), ChoseCityActivity.class);
		// Request code 0 is the case onActivityResult handles.
		startActivityForResult(i, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.et_search_scenic:
			Log.e("!!!!!!!!", "djdjjdjd");
			lvSearchScenic.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_scenic_fragment_net_error:
			// When there is no network the dialog is closed again at once; otherwise the route
			// response or error listener closes it.
			showDialog("请稍后");
			if (NetUtil.getNetworkState(getActivity()) == 0) {
				dismissDialog();
				Toast.makeText(getActivity(), "无网络连接...", Toast.LENGTH_LONG)
						.show();
			} else {
				llNetError.setVisibility(View.INVISIBLE);
				// The search box text becomes the scenic_name filter, so empty text asks for all
				// routes of the city.
				getRecommendRouteList(etSearchScenic.getText().toString());
			}
			break;

		case R.id.vp_advertisement_Image:
			// The pager's current page index selects the advertisement whose page URL is opened.
			showAdvertisementPage(mViewPager.getCurrentItem());
			break;
		case R.id.btn_chose_city:
			startActivityForResult();
			break;
		case R.id.btn_contribute:
			Intent intent = new Intent(getActivity(),
					CurrentCityScenicActivity.class);
			intent.putExtra("currentCity", currentCity);
			startActivity(intent);
			break;
		}

	}

	public void showAdvertisementPage(int position) {
		Advertisement ad = advertisementList.get(position);
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("advertisementURL", ad.getPageURL());
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Only RESULT_OK changes the city; a cancelled chooser leaves everything as it was.
			if (resultCode == getActivity().RESULT_OK) {
				String currentCity = data.getStringExtra("city");
				this.currentCity = currentCity;
				// Cached so the next onCreate starts with this city.
				mApplication.setCacheCityName(currentCity);
				btnChoseCity.setText(currentCity);
				getRecommendRouteList(currentScenic);
			}
			break;
		}
	}

	@Override
	public void onCityComplite() {
	}

	@Override
	public void onNetChange() {

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// One Enter press sends a down and an up event: only the down event searches.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			lvSearchScenic.setVisibility(View.INVISIBLE);
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			String searchScenic = etSearchScenic.getText().toString();
			// Blank or whitespace-only text sends no request, but the key is still consumed.
			if (!searchScenic.trim().equals("")) {
				getRecommendRouteList(searchScenic);
			}
			handled = true;
			break;
		}
		// Other keys return false so normal typing in the box goes on.
		return handled;
	}

	/**
	 * Reuses the single dialog built in onCreate; being cancelable, the user can dismiss it with
	 * Back.
	 */
	public void showDialog(String message) {
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Handles the location fix started in onCreate and offers to switch when the located city
	 * differs from currentCity.
	 */
	AMapLocationListener aMapLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if (aMapLocation != null) {
				// The code treats an error code of 0 as a successful fix.
				if (aMapLocation.getErrorCode() == 0) {
					String locationCity = aMapLocation.getCity();
					// Keeps the text before the first 市, so a value of the form "X市" becomes "X"
					// and can be compared with names stored without that suffix.
					if (locationCity.contains("市")) {
						locationCity = locationCity.split("市")[0];
					}
					Log.e("@@@@@", locationCity);
					if (!locationCity.equals(currentCity)) {
						addLocationDialog(locationCity);
					}
				} else {
					String errText = "定位失败," + aMapLocation.getErrorCode() + ": "
							+ aMapLocation.getErrorInfo();
					Log.e("AmapErr", errText);
				}
				// Stops after the first non-null callback, making the fix one-shot; a null
				// location leaves the client running.
				aMapLocationClient.stopLocation();

			}
		}
	};

	/**
	 * Asks whether to switch to the located city; the confirm button applies it and the cancel
	 * button does nothing.
	 */
	public void addLocationDialog(final String locationCity) {
		AlertDialog.Builder alertdialog = new AlertDialog.Builder(
				getActivity());
		alertdialog.setMessage("定位到当前城市为" + locationCity + "," + "是否切换到当前城市");
		setPositiveButton(alertdialog, locationCity, getActivity());
		setNegativeButton(alertdialog, getActivity()).create().show();
	}

	private AlertDialog.Builder setPositiveButton(AlertDialog.Builder b,
			final String locationCity, Context context) {
		return b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e("locationCity&&&&", locationCity);
				Log.e("currentCity&&&&", currentCity);
				// Routes are fetched again only when the city really changes; the field and button
				// are then set either way.
				if (!locationCity.equals(currentCity)) {
					Log.e("&&&&&&&&&&&", "********");
					currentCity = locationCity;
					getRecommendRouteList(currentScenic);
				}
				currentCity = locationCity;
				btnChoseCity.setText(currentCity);
			}

		});
	}

	private AlertDialog.Builder setNegativeButton(AlertDialog.Builder b,
			Context context) {
		// Empty handler; the dialog closes on its own when the button is pressed.
		return b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}
}
