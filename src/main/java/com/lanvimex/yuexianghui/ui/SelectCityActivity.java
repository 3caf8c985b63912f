/*
 * Lets the user pick a current city from a ListView whose rows begin with header views (location,
 * optional recent cities, hot cities, an all-cities title), followed by the application's city
 * list sorted by pinyin. onCreate must run initData, initView, bindData and initListener in that
 * order: the stored recent cities decide whether the recent header exists, and the header views
 * read the application context and rotation animation set up earlier. Typing in the search bar
 * replaces the list with a filtered one that has no headers. The side bar and the scroll listener
 * use the header count as an offset to jump to or announce sections. A selection is written to the
 * "config" preferences as the current city and moved to the front of an ampersand-joined recent
 * list, then complete closes the screen; location results arrive through a broadcast receiver
 * registered for the activity's lifetime.
 */
package com.lanvimex.yuexianghui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lanvimex.yuexianghui.adapter.CitySortAdapter;
import com.lanvimex.yuexianghui.adapter.HotCityHeadViewAdapter;
import com.lanvimex.yuexianghui.adapter.RecentCityHeadViewAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.City;
import com.lanvimex.yuexianghui.utils.CharacterToPinyinUtil;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.LocationUtil;
import com.lanvimex.yuexianghui.utils.PinyinComparator;
import com.lanvimex.yuexianghui.view.ClearEditText;
import com.lanvimex.yuexianghui.view.MeasureGridView;
import com.lanvimex.yuexianghui.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCityActivity extends Activity implements View.OnClickListener {

	/**
	 * Message code posted by the scroll listener and handled by mHandler to hide the section
	 * dialog.
	 */
	private static final int DISMISS_DIALOG = 0;

	/**
	 * Section codes returned by matchingSpecificLetterToInt for the four header labels and
	 * consumed by selectSpecificLetter.
	 */
	private static final int LOCATION = 1;

	private static final int RECENT = 2;

	private static final int HOT = 3;

	private static final int ALL = 4;

	private AppContext appContext;

	private ClearEditText mClearEditText;

	private TextView mDialog;

	private ListView mListView;

	private SideBar mSideBar;

	private RelativeLayout layout_back;

	private View locationHeadView;

	private View recentCityHeadView;

	private View hotCityHeadView;

	private View allCityHeadView;

	private MeasureGridView mRecentGridView;

	private MeasureGridView mHotGridView;

	private CitySortAdapter citySortAdapter;

	private LocationBroadcast locationBroadcast;

	/**
	 * Replaced in initData by the application's shared list, so the sorts in this class reorder
	 * that shared list in place.
	 */
	private List<City> cities = new ArrayList<City>();

	/**
	 * Result of the last non-empty search; while it is shown there are no headers, so row
	 * positions index it directly.
	 */
	private List<City> filterDateList;

	private List<City> recentCities = new ArrayList<City>();

	/**
	 * Holds the headers added in full-list mode: three, or four when recent cities exist. Only its
	 * size is used, as the offset between ListView rows and indexes into cities.
	 */
	private List<View> headViewList = new ArrayList<View>();

	private PinyinComparator pinyinComparator;
	
	private CharacterToPinyinUtil characterParser;

	/**
	 * True while the full list with headers is shown, false while a search filter is active;
	 * onItemClick maps positions differently in each mode.
	 */
	private boolean isSearchAll = true;

	/**
	 * Set when no recent cities are stored; the recent header is then left out, moving the hot and
	 * all headers up one row, and complete opens MainActivity before finishing.
	 */
	private boolean isFirstLoad = false;

	private TextView tv_location_tips;

	private Button btn_location;

	private ImageView iv_rotate;

	private Animation rotateAnim;

	/**
	 * Parallel resource arrays: a hot-grid position indexes both, so they must have the same
	 * length and order.
	 */
	private String[] hotCityNames;

	private String[] hotCityIds;

	private SharedPreferences sp;

	private SharedPreferences.Editor editor;

	/**
	 * Hides mDialog when the delayed DISMISS_DIALOG message arrives; any other message code
	 * matches no case and does nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_DIALOG:
				mDialog.setVisibility(View.GONE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		initData();
		initView();
		bindData();
		initListener();
		initLocationBroadcast();
	}

	private void initLocationBroadcast() {
		IntentFilter filter = new IntentFilter("LANVIMEX.LOCATION");
		locationBroadcast = new LocationBroadcast();
		registerReceiver(locationBroadcast, filter);
	}

	private void bindData() {
		citySortAdapter = new CitySortAdapter(this, cities);
		mListView.setAdapter(citySortAdapter);

		// 实例化汉字转拼音类
		characterParser = CharacterToPinyinUtil.getInstance();
		// 根据a-z进行排序源数据
		pinyinComparator = new PinyinComparator();
		Collections.sort(cities, pinyinComparator);
	}

	private void initData() {
		initRecentCity();
		appContext = (AppContext) getApplication();
		cities = appContext.cities;
		rotateAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_refresh);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnim.setInterpolator(lin);
	}

	private void initRecentCity() {
		// Recent cities are stored as two strings, names and ids each joined by "&", whose parts
		// pair up by index: names "A&B" with ids "1&2" give two City objects. Every id part must
		// parse as an integer.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		editor = sp.edit();
		String recentCityName = sp.getString("recentCityName", "");
		String recentCityId = sp.getString("recentCityId", "");
		String[] recentCityNames = recentCityName.split("&");
		String[] recentCityIds = recentCityId.split("&");
		// Splitting an empty string still yields one empty element, so this emptiness check, not
		// the array length, is what detects a first launch.
		if (!TextUtils.isEmpty(recentCityName)
				&& !TextUtils.isEmpty(recentCityId)) {
			for (int i = 0; i < recentCityNames.length; i++) {
				City city = new City();
				city.cityName = recentCityNames[i];
				city.cityId = Integer.valueOf(recentCityIds[i]);
				recentCities.add(city);
			}
		} else {
			isFirstLoad = true;
		}
	}

	private void initView() {
		mClearEditText = (ClearEditText) findViewById(R.id.et_select_city_search_bar);
		mDialog = (TextView) findViewById(R.id.tv_dialog);
		mSideBar = (SideBar) findViewById(R.id.sidebar);
		mSideBar.setTextView(mDialog);
		mListView = (ListView) findViewById(R.id.lv_city);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);

		locationHeadView = getLocationHeadView();
		recentCityHeadView = getRecentCityHeadView();
		hotCityHeadView = getHotCityHeadView();
		allCityHeadView = getAllCityHeadView();
		mListView.addHeaderView(locationHeadView);
		// Only the number of entries in headViewList matters, so adding the recent header to it
		// first does not affect any offset.
		if (!isFirstLoad) {
			mListView.addHeaderView(recentCityHeadView);
			headViewList.add(recentCityHeadView);
		}
		mListView.addHeaderView(hotCityHeadView);
		mListView.addHeaderView(allCityHeadView);
		headViewList.add(locationHeadView);
		headViewList.add(hotCityHeadView);
		headViewList.add(allCityHeadView);
	}

	private View getLocationHeadView() {
		View view = View.inflate(this, R.layout.headview_city_select_location,
				null);
		btn_location = (Button) view.findViewById(R.id.btn_location);
		iv_rotate = (ImageView) view.findViewById(R.id.iv_rotate);
		tv_location_tips = (TextView) view.findViewById(R.id.tv_location_tips);
		btn_location.setOnClickListener(this);
		// A location request is made only when the network is up and no located city is cached.
		// Its result arrives through the "LANVIMEX.LOCATION" broadcast.
		if (CommonUtils.isNetworkConnected(getApplicationContext())) {
			if (appContext.cityLoc != null) {
				// The trailing "市" character is stripped for display; the broadcast receiver
				// strips it the same way.
				btn_location.setText(appContext.cityLoc.cityName.replace("市",
						""));
				tv_location_tips.setText("当前城市");
			} else {
				btn_location.setVisibility(View.GONE);
				iv_rotate.startAnimation(rotateAnim);
				iv_rotate.setVisibility(View.VISIBLE);
				tv_location_tips.setText("正在定位");
				LocationUtil.requestLocation();
			}
		} else {
			btn_location.setText("重新定位");
			tv_location_tips.setText("网络不给力，请重试");
		}

		return view;
	}

	private View getRecentCityHeadView() {
		View view = View.inflate(this, R.layout.headview_city_select_recent,
				null);
		((TextView) view.findViewById(R.id.tv_select_city_title))
				.setText("最近访问的城市");
		mRecentGridView = (MeasureGridView) view
				.findViewById(R.id.gv_headview_city);
		mRecentGridView.setSelector(new ColorDrawable(
				getResources().getColor(R.color.white)));
		// Grid positions index recentCities directly, in the order initRecentCity loaded them.
		RecentCityHeadViewAdapter mRecentCityHeadViewAdapter = new RecentCityHeadViewAdapter(
				this, recentCities);
		mRecentGridView.setAdapter(mRecentCityHeadViewAdapter);
		mRecentGridView.setOnItemClickListener(recentCityItemClickListener);
		return view;
	}

	private View getHotCityHeadView() {
		View view = View
				.inflate(this, R.layout.headview_city_select_hot, null);
		mHotGridView = (MeasureGridView) view
				.findViewById(R.id.gv_headview_city);
		mHotGridView.setSelector(new ColorDrawable(
				getResources().getColor(R.color.white)));
		mHotGridView.setAdapter(new HotCityHeadViewAdapter(this));
		hotCityNames = getResources().getStringArray(R.array.hot_city);
		hotCityIds = getResources().getStringArray(R.array.hot_city_cityid);
		mHotGridView.setOnItemClickListener(hotCityItemClickListener);
		return view;
	}

	private View getAllCityHeadView() {
		return View.inflate(this, R.layout.headview_city_select_all, null);
	}

	private void updateRecentCity(City city) {
		// Rereads the persisted strings rather than recentCities, so the latest stored order is
		// used.
		String recentCityName = sp.getString("recentCityName", "");
		String recentCityId = sp.getString("recentCityId", "");
		String[] recentCityNames = recentCityName.split("&");
		String[] recentCityIds = recentCityId.split("&");

		if (!"".equals(recentCityName) || !"".equals(recentCityId)) {
			// If the city is already stored at index i, it is moved to the front and the rest keep
			// their order: ids "5&7&9" and city 7 give "7&5&9".
			for (int i = 0; i < recentCityIds.length; i++) {
				if (city.cityId == Integer.valueOf(recentCityIds[i])) {
									StringBuffer bufferName = new StringBuffer();
				StringBuffer bufferId = new StringBuffer();
				bufferName.append(city.cityName);
				bufferId.append(String.valueOf(city.cityId));
				
				// With a single stored entry the match must be that same city, so nothing is
				// rewritten; the length-3 branch and the other branch below build the same string.
				if (recentCityIds.length != 1) {
					if (recentCityIds.length == 3) {
						for (int j = 0; j < recentCityIds.length; j++) {
							if (j != i) {
								bufferName.append("&" + recentCityNames[j]);
								bufferId.append("&" + recentCityIds[j]);
							}
						}
					}else {
						for (int j = 0; j < recentCityIds.length; j++) {
							if (j != i) {
								bufferName.append("&" + recentCityNames[j]);
								bufferId.append("&" + recentCityIds[j]);
							}
						}
					}
					editor.putString("recentCityName", bufferName.toString());
					editor.putString("recentCityId", bufferId.toString());
					editor.commit();
				}
					return;
				}
			}
			// A new city is prepended. When three are stored the last (index 2) is dropped:
			// "5&7&9" plus city 4 gives "4&5&7". Shorter lists grow by one entry.
			switch (recentCityIds.length) {
			case 3: {
				StringBuffer bufferName = new StringBuffer();
				StringBuffer bufferId = new StringBuffer();
				bufferName.append(city.cityName);
				bufferId.append(String.valueOf(city.cityId));
				for (int j = 0; j < recentCityIds.length; j++) {
					if (j != 2) {
						bufferName.append("&" + recentCityNames[j]);
						bufferId.append("&" + recentCityIds[j]);
					}
				}
				editor.putString("recentCityName", bufferName.toString());
				editor.putString("recentCityId", bufferId.toString());
				editor.commit();
				}
				break;
			default:
				editor.putString("recentCityName", city.cityName + "&"
						+ recentCityName);
				editor.putString("recentCityId", city.cityId + "&"
						+ recentCityId);
				editor.commit();
				break;
			}
		} else {
			// First selection ever: both strings hold just this city.
			editor.putString("recentCityName", city.cityName);
			editor.putString("recentCityId", String.valueOf(city.cityId));
			editor.commit();
		}
	}

	/**
	 * The current id is stored as an int, unlike the recent ids, so "currentCityId" must be read
	 * with getInt.
	 */
	private void updateCurrentCity(City city) {
		editor.putString("currentCityName", city.cityName);
		editor.putInt("currentCityId", city.cityId);
		editor.commit();
	}

	private void initListener() {
		mSideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
		mListView.setOnScrollListener(onScrollListener);
		mListView.setOnItemClickListener(onItemClickListener);
		mClearEditText.addTextChangedListener(textWatcher);
		layout_back.setOnClickListener(this);
	}

	private void filterData(String filterStr) {
		if (!TextUtils.isEmpty(filterStr)) {
			isSearchAll = false;
			filterDateList = new ArrayList<City>();
			for (City city : cities) {
				String name = city.cityName;
				// A city matches when its name contains the input or its pinyin from getSelling
				// starts with it.
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr)) {
					filterDateList.add(city);
				}
			}
			// Headers, side bar and scroll listener are removed so that row positions index
			// filterDateList directly and no section letter is looked up in cities for filtered
			// rows.
			mSideBar.setVisibility(View.GONE);
			mListView.setOnScrollListener(null);
			mListView.removeHeaderView(hotCityHeadView);
			mListView.removeHeaderView(allCityHeadView);
			mListView.removeHeaderView(recentCityHeadView);
			mListView.removeHeaderView(locationHeadView);
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			citySortAdapter.updateListView(filterDateList);
		} else {
			isSearchAll = true;
			mSideBar.setVisibility(View.VISIBLE);
			mListView.setOnScrollListener(onScrollListener);
			// Headers are re-added in initView's order, so the header offset and the fixed rows in
			// selectSpecificLetter stay valid.
			mListView.addHeaderView(locationHeadView);
			if (!isFirstLoad) {
				mListView.addHeaderView(recentCityHeadView);
			}
			mListView.addHeaderView(hotCityHeadView);
			mListView.addHeaderView(allCityHeadView);
			Collections.sort(cities, pinyinComparator);
			citySortAdapter.updateListView(cities);
		}
	}

	private SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			// The code treats the result as an index among the city rows and shifts it by the
			// header count: with four headers and the first "B" city at index 12, row 16 is
			// selected. A result of -1 means the touched label is a header label, which is sent to
			// its fixed row instead.
			int position = citySortAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				mListView.setSelection(headViewList.size() + position);
			} else {
				int section = matchingSpecificLetterToInt(s);
				selectSpecificLetter(section);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			boolean isSameCity = false;
			// In the full list, rows below headViewList.size() are headers; a click on one stores
			// nothing and leaves isSameCity false, but complete still runs. In search mode the
			// position is already a filterDateList index.
			if (isSearchAll) {
				if (position >= headViewList.size()) {
					position = position - headViewList.size();
					isSameCity = checkIsSameCity(appContext.currentCity,
							cities.get(position));
					// Every selection path takes the same three steps: set the application's
					// currentCity, push the city into the recent list, store it as the current
					// city.
					appContext.currentCity = cities.get(position);
					updateRecentCity(cities.get(position));
					updateCurrentCity(cities.get(position));
				}
			} else {
				isSameCity = checkIsSameCity(appContext.currentCity,
						filterDateList.get(position));
				appContext.currentCity = filterDateList.get(position);
				updateRecentCity(filterDateList.get(position));
				updateCurrentCity(filterDateList.get(position));
			}
			complete(isSameCity);
		}
	};

	private AdapterView.OnItemClickListener hotCityItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			City city = new City();
			// Builds a City from the hot arrays at the clicked position, parsing the id string as
			// an integer.
			city.cityId = Integer.valueOf(hotCityIds[position]);
			city.cityName = hotCityNames[position];
			boolean isSameCity = checkIsSameCity(appContext.currentCity, city);
			appContext.currentCity = city;
			updateRecentCity(city);
			updateCurrentCity(city);
			complete(isSameCity);
		}
	};

	private AdapterView.OnItemClickListener recentCityItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Choosing a recent city again moves it to the front of the stored list through
			// updateRecentCity.
			boolean isSameCity = checkIsSameCity(appContext.currentCity,
					recentCities.get(position));
			appContext.currentCity = recentCities.get(position);
			updateRecentCity(appContext.currentCity);
			updateCurrentCity(appContext.currentCity);
			complete(isSameCity);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every change, including deleting the last character; an empty string
			// restores the full list with its headers.
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// True from a touch scroll or fling until the next idle state; onScroll shows and updates
		// mDialog only while it is set.
		private boolean isShow = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Once scrolling stops, mHandler hides the dialog half a second later.
				mHandler.sendEmptyMessageDelayed(DISMISS_DIALOG, 500L);
				isShow = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				isShow = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				isShow = true;
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (isShow) {
				mDialog.setVisibility(View.VISIBLE);
				CommonUtils.closeSoftKeyboard(SelectCityActivity.this);
				// the first items are header views; without recent cities there is one header less
				switch (firstVisibleItem) {
				case 0:
					mDialog.setText("定位");
					return;
				case 1:
					if (isFirstLoad) {
						mDialog.setText("热门");
					} else {
						mDialog.setText("最近");
					}
					return;
				case 2:
					if (isFirstLoad) {
						mDialog.setText("全部");
					} else {
						mDialog.setText("热门");
					}
					return;
				case 3:
					if (!isFirstLoad) {
						mDialog.setText("全部");
						return;
					}
					// With isFirstLoad there are only three headers, so row 3 is already the first
					// city and falls through to the letter lookup.
					break;
				}

				// Rows past the headers index cities directly: with four headers, firstVisibleItem
				// 6 shows cities.get(2).sortLetters. This holds only for the full list, which is
				// why filterData detaches this listener.
				int position = firstVisibleItem - headViewList.size();
				if (position >= 0) {
					String letter = cities.get(position).sortLetters;
					mDialog.setText(letter);
				}

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_location:
			locate();
			break;
		default:
			break;
		}
	}

	private void locate() {
		// The button text doubles as state. The retry label is set when there was no network or
		// location failed, and tapping it starts a new request. Otherwise the button shows the
		// located city, and tapping it selects appContext.cityLoc if that is set.
		if ("重新定位".equals(btn_location.getText().toString())) {
			tv_location_tips.setText("正在定位");
			btn_location.setVisibility(View.GONE);
			iv_rotate.setVisibility(View.VISIBLE);
			iv_rotate.startAnimation(rotateAnim);
			LocationUtil.requestLocation();
		} else {
			if(appContext.cityLoc != null){
				boolean isSameCity = checkIsSameCity(appContext.currentCity,appContext.cityLoc);
				appContext.currentCity = appContext.cityLoc;
				updateRecentCity(appContext.currentCity);
				updateCurrentCity(appContext.currentCity);
				complete(isSameCity);
			}
		}
	}

	public void complete(boolean isSameCity) {
		// With no stored recent cities, MainActivity is started before this activity finishes;
		// otherwise the activity only finishes.
		if (isFirstLoad) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	protected void selectSpecificLetter(int section) {
		// Fixed header rows: location 0, recent 1, hot 1 or 2, all 2 or 3, depending on whether
		// the recent header exists. A section of -1 matches no case and leaves the selection
		// unchanged.
		switch (section) {
		case LOCATION:
			mListView.setSelection(0);
			break;
		case RECENT:
			mListView.setSelection(1);
			break;
		case HOT:
			if (isFirstLoad) {
				mListView.setSelection(1);
			} else {
				mListView.setSelection(2);
			}
			break;
		case ALL:
			if (isFirstLoad) {
				mListView.setSelection(2);
			} else {
				mListView.setSelection(3);
			}
			break;
		}
	}

	private int matchingSpecificLetterToInt(String letter) {
		// Maps the four header labels the side bar may report to section codes; any other string
		// gives -1.
		return "定位".equals(letter) ? LOCATION
				: "最近".equals(letter) ? RECENT
						: "热门".equals(letter) ? HOT
								: "全部".equals(letter) ? ALL : -1;
	}

	private boolean checkIsSameCity(City cityOne, City cityTwo) {
		// Compares ids only; cityOne is dereferenced, so the application's currentCity must be
		// non-null when a selection is made.
		return cityOne.cityId == cityTwo.cityId;
	}

	private class LocationBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "isSuccess" extra counts as failure. On success the spinner is replaced by
			// the button, which shows appContext.cityLoc's name when it is set.
			boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
			if (isSuccess) {
				mHandler.sendEmptyMessageDelayed(10, 2000);
				tv_location_tips.setText("当前城市");
				iv_rotate.clearAnimation();
				iv_rotate.setVisibility(View.GONE);
				btn_location.setVisibility(View.VISIBLE);
				if (appContext.cityLoc != null) {
					btn_location.setText(appContext.cityLoc.cityName.replace(
							"市", ""));
				}

			} else {
				tv_location_tips.setText("未定位到城市，请选择");
				iv_rotate.clearAnimation();
				iv_rotate.setVisibility(View.GONE);
				btn_location.setVisibility(View.VISIBLE);
				// With the retry label set, the next tap makes locate request a location again.
				btn_location.setText("重新定位");
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initLocationBroadcast registered in onCreate.
		if (locationBroadcast != null) {
			unregisterReceiver(locationBroadcast);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to the Baidu Mobstat statistics service; each onResume call is paired
		// with the onPause call below.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
