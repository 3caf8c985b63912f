/*
 * Shows one shop's products as a list split into category sections, with a category menu beside it
 * and a running order total. onCreate reads shopId, injects the annotated views, finds the other
 * views, posts the product request, builds the two adapters and then wires the listeners. On
 * success the response is flattened by change into section rows (type 1) and product rows (type
 * 0), and a name-to-products map and the full flattened list are kept for filtering. Menu taps
 * rebuild productData from that map. Product taps open a detail dialog, and place order passes the
 * selected total to CheckOutActivity.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvimex.yuexianghui.adapter.GoodsMenuAdapter;
import com.lanvimex.yuexianghui.adapter.ProductAdapter;
import com.lanvimex.yuexianghui.domain.GoodsMenu;
import com.lanvimex.yuexianghui.domain.ShopProducts;
import com.lanvimex.yuexianghui.domain.StoreGoods;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.ImageLoaderUtil;
import com.lanvimex.yuexianghui.utils.ToastUtil;
import com.lanvimex.yuexianghui.view.SlidingMenu;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本类是商品详情页面
 *
 */
public class GoodsDetailsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private ListView mListView;
	@ViewInject(R.id.include_back)
	private RelativeLayout include_back;
	@ViewInject(R.id.tv_goods_img_num)
	private TextView tv_goods_img_num;
	@ViewInject(R.id.tv_sum_money)
	private TextView tv_sum_money;
	@ViewInject(R.id.sm)
	private SlidingMenu sm;
	private ListView lv_menu;
	private TextView tv_place_order;
	private List<GoodsMenu> goodsMenuList;
	private List<ShopProducts> productData;
	private GoodsMenuAdapter goodsMenuAdapter;
	/**
	 * Category name to that category's product rows, rebuilt by change on each successful
	 * response; it stays null until then.
	 */
	private HashMap<String, List<ShopProducts>> map;
	private ProductAdapter productAdapter;
	/**
	 * Full flattened list from the last response, copied back into productData when "全部分类" is
	 * chosen.
	 */
	protected List<ShopProducts> changeData;
	private String shopId;
	private Intent intent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_activity);
		//获取商店id
		intent = getIntent();
		shopId = intent.getStringExtra("shopId");
		// Fills the @ViewInject fields, including sm, which initData uses next.
		ViewUtils.inject(this);
		
		initView();
		
		// The request goes out before bindData runs, and its callback writes into productData,
		// goodsMenuList and the adapters that bindData creates.
		initData();
		
		bindData();
		
		//事件监听
		initListener();
	}

	private void initListener() {
		lv_menu.setOnItemClickListener(this);
		lv_menu.setOnItemClickListener(this);
		include_back.setOnClickListener(this);
		tv_place_order.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void initData() {
		//初始化侧拉，关闭
		sm.smoothScrollTo(sm.mMenuWidth, 0);
		
		//获取商店的商品信息
		String url = "http://shop-api.example/app-api/api/shop/product/list";
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("shopId", shopId);
		// The reply is handled by requestCallBack.
		NetUtils.getInstance().httpPost(url, parameters, requestCallBack);
	}
	

	private void bindData() {
		goodsMenuList = new ArrayList<GoodsMenu>();
		goodsMenuAdapter = new GoodsMenuAdapter(this, goodsMenuList);
		lv_menu.setAdapter(goodsMenuAdapter);
		
		productData = new ArrayList<ShopProducts>();
		// The adapter is handed the total and count views along with the shared productData list.
		productAdapter = new ProductAdapter(this, productData, tv_sum_money, tv_goods_img_num);
		mListView.setAdapter(productAdapter);
		
		// Empty footer whose height is the rl_shopping_car_H dimension, leaving blank space after
		// the last row; it takes the last list position.
		TextView textView = new TextView(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,(int) getResources().getDimension(R.dimen.rl_shopping_car_H));
		textView.setLayoutParams(params);
		mListView.addFooterView(textView);
	}
	
	
	//findviewbyid
	
	private void initView() {
		lv_menu = (ListView) findViewById(R.id.lv_menu);
		tv_place_order = (TextView) findViewById(R.id.tv_place_order);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener, so the list's id decides the branch.
		switch (parent.getId()) {
		case R.id.listview:
			//最后一个FootView除外
			if (!(position==mListView.getCount()-1)&&productData.get(position)!=null) {
				//当发现条目type为0时，弹出商品详情的Dialog
				if (productData.get(position).type==0) {
					showProductDetail(productData.get(position));
				}
			}
			break;
		case R.id.lv_menu:
			//点击商品分类menu菜单列表
			GoodsMenu goodsMenu = (GoodsMenu) goodsMenuAdapter.getItem(position);
			String name = goodsMenu.name;
			refrashProductData(name);
			break;
		default:
				break;
			}
	}
	
	/**
	 * 弹出dialog显示商品详情
	 * 
	 * @param shopProducts
	 */
	private void showProductDetail(ShopProducts shopProducts) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.show_product_detail, null);
		ImageView iv_goods_img = (ImageView) view.findViewById(R.id.iv_goods_img);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
		tv_detail.setText(shopProducts.description);
		// With discountPrice 12.5 and unit "斤" this shows "价格:￥12.5/斤"; an empty unit drops the
		// slash.
		tv_price.setText("价格:￥"+shopProducts.discountPrice+(TextUtils.isEmpty(shopProducts.productUnit)?"":"/"+shopProducts.productUnit));
		tv_name.setText(shopProducts.productName);
		ImageLoader.getInstance().displayImage(shopProducts.productImage, iv_goods_img, ImageLoaderUtil.getOptions());
		AlertDialog dialog = builder.create();
		dialog.setView(view);
		dialog.show();
	}
	
	/**
	 * 刷新商品界面
	 * @param name
	 */
	private void refrashProductData(String name) {
		//点击全部分类
		if (name.equals("全部分类")) {
			productData.clear();
			productData.addAll(changeData);
		} else {
			//点击部分分类
			productData.clear();
			// A header row goes first so the filtered list still begins with its category title.
			ShopProducts shopProductsSection = new ShopProducts();
			shopProductsSection.type = 1;
			shopProductsSection.productName = name;
			productData.add(shopProductsSection);
			// change adds no key for a category whose product list was null, so such categories
			// land in this empty branch.
			List<ShopProducts> tempList = map.get(name);
			if (tempList==null) {
				ToastUtil.show(name+"暂无分类产品");
				productData.clear();
				productAdapter.notifyDataSetChanged();
				// The selection is reset the same way as on the normal path before returning.
				productAdapter.map.clear();
				productAdapter.changShopCar();
				return;

			}
			productData.addAll(tempList);
		}
		productAdapter.notifyDataSetChanged();
		productAdapter.map.clear();
		// The old selection is gone, so the total and count start again from 0.
		productAdapter.changShopCar();
	}

	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_back:
			finish();
			break;
		case R.id.tv_place_order:
		    // Checkout only opens once the adapter's total is above zero.
		    if (productAdapter.sumPrice>0) {
		    	intent = new Intent(GoodsDetailsActivity.this, CheckOutActivity.class);
			    // BigDecimal trims the double for display: 25.50 becomes "25.5" and 30.0 becomes
			    // "30" (stripTrailingZeros gives 3E+1, toPlainString writes it out).
			    intent.putExtra("sumPrice", BigDecimal.valueOf(productAdapter.sumPrice).stripTrailingZeros().toPlainString());
				startActivity(intent);
			} else {
				ToastUtil.show("请至少选择一种产品");
			}				
			break;
		default:
			break;
		}
	}

	//回调callback
	private RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
		
		@Override
		public void onFailure(HttpException exception, String message) {
			ToastUtil.show("数据获取失败，请稍后重试");
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Gson gson = new Gson();
			StoreGoods storeGoods;
			try {
				storeGoods = gson.fromJson(responseInfo.result, StoreGoods.class);
			} catch (JsonSyntaxException e) {
				// A malformed body gets the same toast as a network error; onFailure ignores its
				// arguments.
				onFailure(null, null);
				return;
			}
			// A missing body or null data leaves the list and menu unchanged with no message.
			if (storeGoods!=null&&storeGoods.data!=null) {
				// change also replaces map, so menu filtering uses the newest response.
				changeData = change(storeGoods);
				productData.clear();
				productData.addAll(changeData);
				productAdapter.notifyDataSetChanged();
				setMenuData(storeGoods);
			}
		}

	};

	/**
	 * 设置商品菜单目录
	 * @param storeGoods
	 */
	protected void setMenuData(StoreGoods storeGoods) {
		goodsMenuList.clear();
		GoodsMenu goodsMenuClassify = new GoodsMenu();
		goodsMenuClassify.shopProductTagId = "001";
		goodsMenuClassify.name = "全部分类";
		goodsMenuList.add(goodsMenuClassify);
		// One menu entry per category in response order, including categories with no products.
		for (int i = 0; i < storeGoods.data.size(); i++) {
			GoodsMenu goodsMenu = new GoodsMenu();
			goodsMenu.shopProductTagId = storeGoods.data.get(i).shopProductTagId;
			goodsMenu.name = storeGoods.data.get(i).name;
			goodsMenuList.add(goodsMenu);
		}
		goodsMenuAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 把从网络获取到的数据格式化，加入列表页section条目和item条目属性
	 * @param storeGoods
	 * @return
	 */
	protected List<ShopProducts> change(StoreGoods storeGoods) {
		// Example: category A with two products and B with none gives [A header, a1, a2, B
		// header], and map holds only A.
		List<ShopProducts> data = new ArrayList<ShopProducts>();
		//商品数据集合，以section的name为key，以product为value;
		map = new HashMap<String, List<ShopProducts>>();
		
		for (int i = 0; i < storeGoods.data.size(); i++) {
			//取出分类条目
			ShopProducts shopProductsSection = new ShopProducts();
			shopProductsSection.type = 1;
			shopProductsSection.productName = storeGoods.data.get(i).name;
			data.add(shopProductsSection);
			//取全部产品加入集合
			List<ShopProducts> shopProductsTemp = new ArrayList<ShopProducts>();
			if (!(storeGoods.data.get(i).shopProducts==null)) {
				for (int j = 0; j < storeGoods.data.get(i).shopProducts.size(); j++) {
					// Each product is copied into a new row object marked type 0; that same object
					// goes into both data and the category list.
					List<ShopProducts> shopProducts = storeGoods.data.get(i).shopProducts;
					ShopProducts shopProductsItem = new ShopProducts();
					shopProductsItem.type = 0;
					shopProductsItem.shopProductId = shopProducts.get(j).shopProductId;
					shopProductsItem.productName = shopProducts.get(j).productName;
					shopProductsItem.originalPrice = shopProducts.get(j).originalPrice;
					shopProductsItem.discountPrice = shopProducts.get(j).discountPrice;
					shopProductsItem.productUnit = shopProducts.get(j).productUnit;
					shopProductsItem.productImage = shopProducts.get(j).productImage;
					shopProductsItem.description = shopProducts.get(j).description;
					shopProductsItem.originalPriceShow = shopProducts.get(j).originalPriceShow;
					shopProductsItem.discountPriceShow = shopProducts.get(j).discountPriceShow;
					data.add(shopProductsItem);
					shopProductsTemp.add(shopProductsItem);
				}
				// Keyed by category name, so a repeated name replaces the earlier category's list.
				map.put(shopProductsSection.productName , shopProductsTemp);
			}
		}
		return data;
	}
	
	public void call(String phoneNumber) {
		// Only null is caught; an empty string still builds a "tel:" URI.
		if (phoneNumber==null) {
			ToastUtil.show("电话号码为空，请重试");
		} else {
			Intent intent = new Intent();
			//指定动作  拨打电话的动作
			intent.setAction(Intent.ACTION_CALL);
			//指定要拨打的号码
			intent.setData(Uri.parse("tel:"+phoneNumber));
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// StatService resume and pause calls are paired for page statistics.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
