/*
 * Drives a three-tab filter bar (category, district, sort) whose drop-down panel holds a main list
 * and a category sub list. Header clicks in onClick open or close the panel, recolor the tabs
 * through setColor and fill the shared SpinnerAdapter through getNetSpinnerData. That path uses
 * cached server data or posts a request that SpinnerRequestCallBack answers. The callback caches
 * the parsed category or district list, adds the synthetic "all" rows, and refreshes the visible
 * list only when its tab or no tab is open. Row clicks in onItemClick update the four saved ids,
 * pass them together to SpinnerInterface.onSpinnerItemClick, then collapse the panel through
 * onPause.
 */
package com.lanvimex.yuexianghui.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.adapter.SpinnerAdapter;
import com.lanvimex.yuexianghui.adapter.SubSpinnerAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.CategorySubTags;
import com.lanvimex.yuexianghui.domain.SpinnerCItyItem;
import com.lanvimex.yuexianghui.domain.SpinnerCity;
import com.lanvimex.yuexianghui.domain.SpinnerClassify;
import com.lanvimex.yuexianghui.domain.SpinnerClassifyItem;
import com.lanvimex.yuexianghui.listener.SpinnerInterface;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoSpinner implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Tab codes stored in currentSelect and passed to setSpinnerData and the callback; -1 stands
	 * for no tab open.
	 */
	private static final int CLASSIFICATION = 1;
	
	private static final int ALLCITY = 2;
	
	private static final int SORT = 3;
	
	private Context context;
	
	/**
	 * Header layouts, each wired to onClick; onPause clicks the last one in this list.
	 */
	private List<RelativeLayout> rl_spinner;
	
	private LinearLayout ll_classification;
	
	/**
	 * Index 0 is the main list, which all three tabs share through spinnerAdapter; index 1 is the
	 * category sub list.
	 */
	private List<ListView> listView;
	
	private SpinnerAdapter spinnerAdapter;
	
	private SubSpinnerAdapter subSpinnerAdapter;
	
	/**
	 * Cached parsed responses; while null, the next opening of that tab posts a request. onFailure
	 * clears both, and changeCity clears the district cache.
	 */
	private SpinnerClassify spinnerClassify;
	
	private SpinnerCity spinnerCity;
	
	/**
	 * Sort labels, filled by setSortData on each successful response; a row's index becomes
	 * saveSortId.
	 */
	private List<String> sortList = new ArrayList<String>();
	
	/**
	 * Indexed 0 category, 1 district, 2 sort; setColorDetail and onItemClick need at least three
	 * entries in each list.
	 */
	private List<TextView> spinnerTextViewList;
	
	private List<ImageView> spinnerImageViewList;
	
	private SpinnerRequestCallBack spinnerRequestCallBack;
	
	private SpinnerInterface spinnerInterface;
	
	/**
	 * Code of the open tab, or -1 while the panel is closed; onItemClick on the main list branches
	 * on it.
	 */
	public int currentSelect = -1;
	
	/**
	 * Backing list of subSpinnerAdapter; it is only cleared and refilled in place, so the adapter
	 * keeps showing this same list.
	 */
	private List<CategorySubTags> categorySubTagsList;
	
	/**
	 * The four filter values are always sent together, so a choice in one tab resends the last
	 * values of the other tabs.
	 */
	private String saveclassifyMainId = "";  //分类主的id
	
	private String saveClassifySubId = ""; //分类子的id
	
	private String saveCityId = "";
	
	private String saveSortId = ""; //排序
	
	public AutoSpinner(Context context, List<RelativeLayout> rl_spinner,
			LinearLayout ll_classification, List<ListView> listView,
			List<TextView> spinnerTextViewList,List<ImageView> spinnerImageViewList) {
		this.context = context;
		this.rl_spinner = rl_spinner;
		this.ll_classification = ll_classification;
		this.listView = listView;
		this.spinnerTextViewList = spinnerTextViewList;
		this.spinnerImageViewList = spinnerImageViewList;
		
		// initData must run before bindAdapter, because bindAdapter attaches the adapter that
		// initData creates; with no cache yet, the category load goes to the network.
		initData();
		bindAdapter();
		initListener();
	}
	
	public void setSpinnerInterface(SpinnerInterface spinnerInterface){
		this.spinnerInterface = spinnerInterface;
	}
	
	//当选择的城市改变之后
	public void changeCity(String city){
		// Dropping the cache makes setSpinnerData post a fresh request with AppContext's current
		// city name; its callback then resets the district filter to whole city.
		spinnerCity = null;
		getNetSpinnerData(ALLCITY);
	}

	private void bindAdapter() {
		listView.get(0).setAdapter(spinnerAdapter);
		categorySubTagsList = new ArrayList<CategorySubTags>();
		subSpinnerAdapter = new SubSpinnerAdapter(context, categorySubTagsList);
		listView.get(1).setAdapter(subSpinnerAdapter);
	}

	private void initData() {
		spinnerAdapter = new SpinnerAdapter(context);
		
		getNetSpinnerData(CLASSIFICATION);
	}

	private void initListener() {
		for(int i=0;i<rl_spinner.size();i++){
			rl_spinner.get(i).setOnClickListener(this);
		}
		
		for(int i=0;i<listView.size();i++){
			listView.get(i).setOnItemClickListener(this);
		}
	}
	
	private void setSortData(){
		// Cleared first so repeated responses add no duplicates; the order fixes saveSortId: 智能排序
		// is 0, 离我最近 1, 评价最高 2.
		sortList.clear();
		sortList.add("智能排序");
		sortList.add("离我最近");
		sortList.add("评价最高");
	}
	
	private void getNetSpinnerData(int currentSelect){
		// Moves the highlight to row 0 before showing a tab's list, so the city and sort tabs
		// always open at row 0.
		spinnerAdapter.selectPosition = 0;
		setSpinnerData(currentSelect);
	}
	
	private void setSpinnerData(int currentSelect){
		// Each request gets its own callback that carries the requested tab. A late response fills
		// its own list, and shows it only while that tab or no tab is open.
		spinnerRequestCallBack = new SpinnerRequestCallBack(currentSelect);
		switch (currentSelect) {
		case CLASSIFICATION: //全部分类
			// The cached path also loads the first category's sub tags, matching the row 0
			// highlight.
			if(spinnerClassify!=null){					
				spinnerAdapter.setList(spinnerClassify.data);
			
				spinnerAdapter.notifys();
				
				if(spinnerClassify.data.size() > 0){
					categorySubTagsList.clear();
					categorySubTagsList.addAll(spinnerClassify.data.get(0).categorySubTags);
					subSpinnerAdapter.notifyDataSetChanged();
				}
			}else{			
				String urlAllClassify ="http://www.shop-api.example/app-api/api/infrastructure/shop-category-tag/all-subs";
				// No parameters; the response comes back through spinnerRequestCallBack tagged
				// CLASSIFICATION.
				NetUtils.getInstance().httpPost(urlAllClassify, null, spinnerRequestCallBack);
			}
			
			break;

		case ALLCITY: //全城
			if(spinnerCity!=null){
				spinnerAdapter.setList(spinnerCity.data);
				
				spinnerAdapter.notifyDataSetChanged();
			}else{			
				String urlAllcity = "http://www.shop-api.example/app-api/api/infrastructure/district/city";
				Map<String, String> parameters = new HashMap<String, String>();
				// Requires AppContext.instance.currentCity to be set.
				parameters.put("city", AppContext.instance.currentCity.cityName);
				NetUtils.getInstance().httpPost(urlAllcity, parameters, spinnerRequestCallBack);
			}
			break;

		case SORT: //智能排序
			// No request is made; the labels come from setSortData, so this list stays empty until
			// some request has succeeded.
			spinnerAdapter.setList(sortList);
			spinnerAdapter.notifys();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each header toggles: clicking the open tab closes the panel and sets -1, and clicking
		// another tab opens the panel on that tab.
		switch (v.getId()) {
		case R.id.rl_take_back:
			ll_classification.setVisibility(View.GONE);
			currentSelect = -1;
			setColor(currentSelect);
			break;
		
		case R.id.rl_all_classify:
			// Only the category tab shows the sub list; the district and sort tabs hide it.
			listView.get(1).setVisibility(View.VISIBLE);
			if(currentSelect == CLASSIFICATION){
				ll_classification.setVisibility(View.GONE);
				currentSelect = -1;
				setColor(currentSelect);
			}else{
				ll_classification.setVisibility(View.VISIBLE);
				currentSelect = CLASSIFICATION;
				setColor(currentSelect);
				// Cached categories are shown without getNetSpinnerData, so the row highlighted
				// earlier stays highlighted, unlike on the city and sort tabs.
				if(spinnerClassify!=null && spinnerClassify.data!=null && spinnerClassify.data.size() > 0){
					spinnerAdapter.setList(spinnerClassify.data);
					spinnerAdapter.notifys();
				}else{					
					getNetSpinnerData(currentSelect);
				}
			}
			
			break;
			
		case R.id.rl_all_city:
			listView.get(1).setVisibility(View.GONE);
			if(currentSelect == ALLCITY){
				ll_classification.setVisibility(View.GONE);
				currentSelect = -1;
				setColor(currentSelect);
			}else{
				ll_classification.setVisibility(View.VISIBLE);
				currentSelect = ALLCITY;
				setColor(currentSelect);
				getNetSpinnerData(currentSelect);
			}
			
			break;
			
		case R.id.rl_sort:
			listView.get(1).setVisibility(View.GONE);
			if(currentSelect == SORT){
				ll_classification.setVisibility(View.GONE);
				currentSelect = -1;
				setColor(currentSelect);
			}else{
				ll_classification.setVisibility(View.VISIBLE);
				currentSelect = SORT;
				setColor(currentSelect);
				getNetSpinnerData(currentSelect);
			}
			
			break;
		}
	}
	
	/**
	 * 模拟点击最后一个选项布局
	 */
	public void  onPause(){
		// The click runs onClick with that layout's id; when the id is rl_take_back, the panel
		// hides and all tabs are drawn unselected.
		rl_spinner.get(rl_spinner.size()-1).performClick();
	}
	
	public void setColor(int select) {
		// Values other than 1, 2, 3 and -1 change nothing.
		switch (select) {
		case CLASSIFICATION: // 全部分类
			setColorDetail(true, false, false);
			break;

		case ALLCITY: //全城
			setColorDetail(false, true, false);
			break;
			
		case SORT: //智能排序
			setColorDetail(false, false, true);
			break;
			
		case -1:
			setColorDetail(false, false, false);
			
			break;
		}
	}

	private void setColorDetail(boolean classifyChecked, boolean cityChecked,	boolean sortChecked) {
		// The chosen tab gets main_color text and the spinner_on arrow, and the others get
		// btn_desandcomment and spinner_off; any other combination, including all false, turns all
		// three off.
		if(classifyChecked && !cityChecked && !sortChecked){ //全部分类
			spinnerTextViewList.get(0).setTextColor(
					context.getResources().getColor(R.color.main_color));
			spinnerTextViewList.get(1).setTextColor(
					context.getResources().getColor(R.color.btn_desandcomment));
			spinnerTextViewList.get(2).setTextColor(
					context.getResources().getColor(R.color.btn_desandcomment));
			
			spinnerImageViewList.get(0).setBackgroundResource(R.drawable.spinner_on);
			spinnerImageViewList.get(1).setBackgroundResource(R.drawable.spinner_off);
			spinnerImageViewList.get(2).setBackgroundResource(R.drawable.spinner_off);
		}else if(!classifyChecked && cityChecked && !sortChecked){ //全城
			spinnerTextViewList.get(0).setTextColor(
					context.getResources().getColor(R.color.btn_desandcomment));
			spinnerTextViewList.get(1).setTextColor(
					context.getResources().getColor(R.color.main_color));
			spinnerTextViewList.get(2).setTextColor(
					context.getResources().getColor(R.color.btn_desandcomment));
			
			spinnerImageViewList.get(0).setBackgroundResource(R.drawable.spinner_off);
			spinnerImageViewList.get(1).setBackgroundResource(R.drawable.spinner_on);
			spinnerImageViewList.get(2).setBackgroundResource(R.drawable.spinner_off);
		}else if(!classifyChecked && !cityChecked && sortChecked){ //智能排序
			spinnerTextViewList.get(0).setTextColor(
					context.getResources().getColor(R.color.btn_desandcomment));
			spinnerTextViewList.get(1).setTextColor(
					context.getResources().getColor(R.color.btn_desandcomment));
			spinnerTextViewList.get(2).setTextColor(
					context.getResources().getColor(R.color.main_color));
			
			spinnerImageViewList.get(0).setBackgroundResource(R.drawable.spinner_off);
			spinnerImageViewList.get(1).setBackgroundResource(R.drawable.spinner_off);
			spinnerImageViewList.get(2).setBackgroundResource(R.drawable.spinner_on);
		}else{
			spinnerTextViewList.get(0).setTextColor(
					context.getResources().getColor(R.color.btn_desandcomment));
			spinnerTextViewList.get(1).setTextColor(
					context.getResources().getColor(R.color.btn_desandcomment));
			spinnerTextViewList.get(2).setTextColor(
					context.getResources().getColor(R.color.btn_desandcomment));
			spinnerImageViewList.get(0).setBackgroundResource(R.drawable.spinner_off);
			spinnerImageViewList.get(1).setBackgroundResource(R.drawable.spinner_off);
			spinnerImageViewList.get(2).setBackgroundResource(R.drawable.spinner_off);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		switch (parent.getId()) {
		case R.id.lv_spinner:
			switch (currentSelect) {
			case CLASSIFICATION: //全部分类
				spinnerAdapter.selectPosition = position;
				spinnerAdapter.notifys();
				
				if(spinnerClassify!=null && spinnerClassify.data!=null && spinnerClassify.data.size() > 0){
					// A null sub list marks the 全部分类 row added by the callback; choosing it clears
					// both category ids.
					if(spinnerClassify.data.get(position).categorySubTags==null){ //全部分类
						saveclassifyMainId = "";
						saveClassifySubId = "";
						spinnerInterface.onSpinnerItemClick(saveclassifyMainId,saveClassifySubId, saveCityId,saveSortId);
						spinnerTextViewList.get(0).setText(spinnerClassify.data.get(position).name);
						
						categorySubTagsList.clear();
						subSpinnerAdapter.notifyDataSetChanged();
						
						onPause();
					}else if(spinnerClassify!=null && spinnerClassify.data!=null && spinnerClassify.data.get(position).categorySubTags.size() < 3){					
						saveclassifyMainId = spinnerClassify.data.get(position).shopCategoryTagId;
						saveClassifySubId = "";
						spinnerInterface.onSpinnerItemClick(saveclassifyMainId,saveClassifySubId, saveCityId,saveSortId);
						spinnerTextViewList.get(0).setText(spinnerClassify.data.get(position).name);
						
						categorySubTagsList.clear();
						subSpinnerAdapter.notifyDataSetChanged();
						
						onPause();
					}else{
						// With three or more entries, the sub list is refilled and the panel stays
						// open for a second pick.
						categorySubTagsList.clear();
						categorySubTagsList.addAll(spinnerClassify.data.get(position).categorySubTags);
						subSpinnerAdapter.notifyDataSetChanged();
					}
				}
				break;
				
			case ALLCITY: //全城
				// Row 0 is the 全城 row, whose districtId is null, so the id is set to "" instead of
				// being read.
				if(position == 0){
					saveCityId = "";
					spinnerInterface.onSpinnerItemClick(saveclassifyMainId,saveClassifySubId, saveCityId,saveSortId);
				}else{
					if(spinnerCity!=null && spinnerCity.data!=null){					
						saveCityId = spinnerCity.data.get(position).districtId;
						spinnerInterface.onSpinnerItemClick(saveclassifyMainId,saveClassifySubId, saveCityId,saveSortId);
					}
				}
				
				if(spinnerCity!=null && spinnerCity.data!=null){
					spinnerTextViewList.get(1).setText(spinnerCity.data.get(position).name);
				}
				
				onPause();
				break;
				
			case SORT: //智能排序
				// The row index as text; for example, 评价最高 at row 2 gives "2".
				saveSortId = position+"";
				spinnerInterface.onSpinnerItemClick(saveclassifyMainId,saveClassifySubId, saveCityId,saveSortId);
				spinnerTextViewList.get(2).setText(sortList.get(position));
				
				ll_classification.setVisibility(View.GONE);
				
				onPause();
				break;
			}
			
			break;
			
		case R.id.lv_spinner_sub: //副类
			if(spinnerInterface!=null){
				// Row 0 is the prepended 全部 entry, which carries the parent's shopCategoryTagId,
				// so it is sent as the main id with the parent's name as the label.
				if(position==0){ //全部
					saveclassifyMainId = categorySubTagsList.get(position).shopCategorySubTagId;
					saveClassifySubId = "";
					spinnerTextViewList.get(0).setText(categorySubTagsList.get(position).fatherName);
					
					spinnerInterface.onSpinnerItemClick(saveclassifyMainId,saveClassifySubId, saveCityId,saveSortId);
				}else{
					// A real sub tag is sent on its own, with the main id cleared.
					saveclassifyMainId = "";
					saveClassifySubId = categorySubTagsList.get(position).shopCategorySubTagId;
					
					spinnerInterface.onSpinnerItemClick(saveclassifyMainId,saveClassifySubId, saveCityId,saveSortId);
					
					spinnerTextViewList.get(0).setText(categorySubTagsList.get(position).name);
				}
				
				ll_classification.setVisibility(View.GONE);
				onPause();
			}else{
				Logger.i("请实现AutoPinner的setSpinnerInterface方法");
			}
			
			break;
		}
	}

	class SpinnerRequestCallBack extends RequestCallBack<String>{
		/**
		 * Tab code of the request; it decides how the response is parsed.
		 */
		private int classification;
		
		public SpinnerRequestCallBack(int classification) {
			this.classification = classification;
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Logger.i(responseInfo.result);
			// Refilled on every success of either request.
			setSortData();
			switch (classification) {
			case CLASSIFICATION: //全部分类
				Gson gson = new Gson();
				SpinnerClassify spinnerClassify = gson.fromJson(responseInfo.result, SpinnerClassify.class);
				SpinnerClassifyItem allClassifyItem = new SpinnerClassifyItem();
				allClassifyItem.name = "全部分类";
				allClassifyItem.categorySubTags = null; //如果为null，则表示点击后选中的为全部分类
				allClassifyItem.shopCategoryTagId = "";
				allClassifyItem.sortIndex = "0";
				
				if(spinnerClassify != null && spinnerClassify.data != null){				
					// "全部分类" goes at index 1, after the first server category, so row 0 remains
					// the default selection; without server categories it is row 0.
					spinnerClassify.data.add(Math.min(1, spinnerClassify.data.size()), allClassifyItem);
					//为每个副类列表在开头添加全部
					for (int i = 0; i < spinnerClassify.data.size(); i++) {
						CategorySubTags categorySubTags = new CategorySubTags();
						categorySubTags.name = "全部";
						categorySubTags.fatherName = spinnerClassify.data.get(i).name;
						categorySubTags.shopCategorySubTagId = spinnerClassify.data.get(i).shopCategoryTagId;
						
						// The inserted 全部分类 item has a null sub list and is skipped here, which
						// keeps the null marker that onItemClick tests.
						if(spinnerClassify.data.get(i).categorySubTags != null){							
							spinnerClassify.data.get(i).categorySubTags.add(0, categorySubTags);
						}
					}
					
					AutoSpinner.this.spinnerClassify = spinnerClassify;
					
					// Avoids replacing the city or sort list while one of those tabs is open.
					if(currentSelect == -1 || currentSelect == CLASSIFICATION){
						spinnerAdapter.setList(spinnerClassify.data);
						spinnerAdapter.notifys();
					}
					
					// data holds at least the inserted item here, so get(0) always finds a row.
					if(spinnerClassify.data.get(0).categorySubTags != null){
						categorySubTagsList.clear();
						categorySubTagsList.addAll(spinnerClassify.data.get(0).categorySubTags);
						subSpinnerAdapter.notifyDataSetChanged();
					}
				}
				
				break;
				
			case ALLCITY: //全城
				Gson gsonCity = new Gson();
				SpinnerCity spinnerCity = gsonCity.fromJson(responseInfo.result, SpinnerCity.class);
				if(spinnerCity == null || spinnerCity.data == null){
					break;
				}
				SpinnerCItyItem spinnerCityItem = new SpinnerCItyItem();
				spinnerCityItem.city = "全城";
				spinnerCityItem.districtId = null;
				spinnerCityItem.name = "全城";
				// 全城 becomes row 0 with a null districtId, which onItemClick maps to an empty id.
				spinnerCity.data.add(0, spinnerCityItem); 
				AutoSpinner.this.spinnerCity = spinnerCity;
				if(currentSelect == -1 || currentSelect == ALLCITY){
					spinnerAdapter.setList(spinnerCity.data);
					spinnerAdapter.notifyDataSetChanged();
				}
				
				// Each district load resets the district filter and label to whole city and
				// notifies the listener, which must already be set through setSpinnerInterface.
				saveCityId = "";
				spinnerTextViewList.get(1).setText("全城");
				spinnerInterface.onSpinnerItemClick(saveclassifyMainId, saveClassifySubId, saveCityId, saveSortId);
				break;
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Both caches and the sort labels are cleared whichever request failed, so the next
			// opening of either data tab requests again.
			spinnerClassify = null;
			spinnerCity = null;
			sortList.clear();
		}
		
	}
	
	/**
	 * Selects a category by its displayed name, using row 0 when no name matches, and reports it
	 * without opening the panel; currentSelect ends at -1, and saveClassifySubId keeps its earlier
	 * value.
	 */
	public void itemClick(String name){
		currentSelect = CLASSIFICATION;
		int position = 0;
		if(spinnerClassify!=null && spinnerClassify.data!=null){
			for (int i = 0; i < spinnerClassify.data.size(); i++) {
				if(spinnerClassify.data.get(i).name.equals(name)){
					position = i;
					break;
				}
			}
		}
		if(spinnerClassify!=null && spinnerClassify.data!=null){
			// Kept, so a later district or sort choice re-sends this category.
			saveclassifyMainId = spinnerClassify.data.get(position).shopCategoryTagId;
			spinnerInterface.onSpinnerItemClick(saveclassifyMainId,saveClassifySubId, saveCityId,saveSortId);
		}
		if(spinnerClassify!=null && spinnerClassify.data!=null){
			spinnerTextViewList.get(0).setText(spinnerClassify.data.get(position).name);
		}
		
		currentSelect = -1;
	}
	
}
