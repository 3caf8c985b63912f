package com.lanvimex.yuexianghui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.AccountBalance;
import com.lanvimex.yuexianghui.domain.IndentContent;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.ui.PaymentActivity;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能：我的订单界面的listView适配器
 * 
 */
public class MyIndentAdapter extends BaseAdapter {

	private Context context;
	private List<IndentContent> indentContentList = null;
	/**
	 * Shared by getView and setClickListeners. setClickListeners reads the holder that getView has
	 * just set, so listeners attach to the row being bound.
	 */
	private ViewHolder holder = null;
	/**
	 * Stays "" until the balance request started in the constructor (or again by a pay click)
	 * succeeds.
	 */
	private String amountBalance="";//账户余额

	public MyIndentAdapter(Context context, List<IndentContent> indentContentList) {

		super();
		this.context = context;
		this.indentContentList = indentContentList;
		// The balance request runs asynchronously. Clicks made before its response arrive still
		// see an empty balance.
		getAmountBalance();
	}

	@Override
	public int getCount() {

		return indentContentList.size();
	}

	@Override
	public Object getItem(int position) {

		return indentContentList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// 没有复用view
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_indent, null);
			holder = new ViewHolder();
			holder.tv_indent_state_value = (TextView) convertView // 订单状态
			.findViewById(R.id.tv_indent_state_value);
			holder.tv_indent_number_value = (TextView) convertView // 订单编号
			.findViewById(R.id.tv_indent_number_value);
			holder.tv_disbursements_value = (TextView) convertView // 实付金额
			.findViewById(R.id.tv_disbursements_value);

			holder.btn_buy_again = (TextView) convertView// 再次购买
			.findViewById(R.id.btn_buy_again);
			holder.btn_go_pay = (TextView) convertView // 去支付

			.findViewById(R.id.btn_go_pay);
			holder.tv_price=(TextView) convertView //金额
			.findViewById(R.id.tv_price);
			holder.tv_coupon_title = (TextView) convertView // 优惠券名称
			.findViewById(R.id.tv_coupon_title);
			holder.llyout_container=(LinearLayout) convertView
			.findViewById(R.id.llyout_container);
			
			holder.ll_coupon_child_bg=(LinearLayout) convertView
			.findViewById(R.id.ll_coupon_child_bg);
			holder.tv_coupon_business_name=(TextView) convertView
			.findViewById(R.id.tv_coupon_business_name);
			holder.tv_deadline=(TextView) convertView
			.findViewById(R.id.tv_deadline);			
			holder.img_coupone_head=(ImageView) convertView
			.findViewById(R.id.img_coupone_head);			
				
			holder.iv_delete=(LinearLayout) convertView // 取消订单的删除图标
			.findViewById(R.id.iv_delete);

			// 给view绑定viewHolder
			convertView.setTag(holder);

		} else {
			// 复用view
			holder = (ViewHolder) convertView.getTag();

		}

		// "1" (pending payment) and "4" (completed) set the state text, colours and buttons; any
		// other status clears them, so a recycled row keeps nothing of the previous one.
		String indent_state = indentContentList.get(position).orderStatusId; // 订单状态

		if ("1".equals(indent_state)) {
			// 判断是否是待付款,1代表待付款
			holder.tv_indent_state_value.setText("待付款");
			holder.tv_indent_state_value.setTextColor(context.getResources().getColor(R.color.orange));
			holder.ll_coupon_child_bg.setBackgroundResource(R.drawable.coupon_simple_yellow_new);
			holder. img_coupone_head.setBackgroundResource(R.drawable.coupon_head_yellow_new);
			holder.btn_go_pay.setVisibility(View.VISIBLE);
			holder.btn_buy_again.setVisibility(View.GONE);


		}else if ("4".equals(indent_state)) {
			// 判断是否是完成状态，4代表完成
			holder.tv_indent_state_value.setText("交易成功");
			holder.tv_indent_state_value.setTextColor(context.getResources().getColor(R.color.bule_text));
			holder.ll_coupon_child_bg.setBackgroundResource(R.drawable.coupon_simple_blue_new);
			holder. img_coupone_head.setBackgroundResource(R.drawable.coupon_head_blue_new);
			holder.btn_buy_again.setVisibility(View.GONE);
			holder.btn_go_pay.setVisibility(View.GONE);

		}else {
			holder.tv_indent_state_value.setText("");
			holder.ll_coupon_child_bg.setBackgroundResource(0);
			holder.img_coupone_head.setBackgroundResource(0);
			holder.btn_buy_again.setVisibility(View.GONE);
			holder.btn_go_pay.setVisibility(View.GONE);
		}

		

		holder.tv_disbursements_value // 实付金额
				.setText("￥"
						+ indentContentList.get(position).totalMoneyShow);

		holder.tv_coupon_title.setText(indentContentList.get(position).couponTitle);// 优惠券名称

		holder.tv_price.setText("￥"+indentContentList.get(position).unitPrice);

		String couponTypeId = indentContentList.get(position).couponTypeId;

		holder.tv_coupon_business_name.setText(indentContentList.get(position).shopName);
		
		holder.tv_deadline.setText("购买数量:"+indentContentList.get(position).amount);
		

		// Must run after holder is set for this position, because setClickListeners attaches
		// listeners to holder's views.
		setClickListeners(position); // 按钮的点击事件

		return convertView;
	}

	private void setClickListeners(final int position) {

		// 创建几个容器
		List<TextView> go_payList = new ArrayList<TextView>(); // 去支付按钮
		List<TextView> buy_againList = new ArrayList<TextView>(); // 再次购买按钮
		List<LinearLayout> deleteIndentList = new ArrayList<LinearLayout>(); // 删除订单按钮

		// getItemId returns position, so each list gets position + 1 entries, all of them the current
		// holder's views. get(position) therefore yields this row's button.
		for (int i = 0; i <= this.getItemId(position); i++) {

			go_payList.add(holder.btn_go_pay);
			buy_againList.add(holder.btn_buy_again);
			deleteIndentList.add(holder.iv_delete);
		}

		go_payList.get(position).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 跳转支付界面,PaymentActivity
				Intent intent = new Intent(context,PaymentActivity.class);
				
				// 各项数据齐全时才跳转
				String amountString = indentContentList.get(position).amount;
				// The payment screen opens only when amount, unitPrice, totalMoney and the wallet
				// balance are all non-empty. An empty balance is asked for again.
				if(!TextUtils.isEmpty(amountString)){
					
					int num = Integer.parseInt(amountString);
					
					//数量
					intent.putExtra("num",num);

					//订单id
					intent.putExtra("userOrderId",indentContentList.get(position).userOrderId);
				
					String priceString = indentContentList.get(position).unitPrice;
					if(!TextUtils.isEmpty(priceString)){
					
						double price = Double.parseDouble(priceString);
					
						//单价
						intent.putExtra("price",price);
	
						String totalPriceString = indentContentList.get(position).totalMoney;
						if(!TextUtils.isEmpty(totalPriceString)){
							double totalPrice = Double.parseDouble(totalPriceString);
							//总价
							intent.putExtra("totalPrice",totalPrice);	
				
							//优惠券标题
							String couponTitle = indentContentList.get(position).couponTitle;
							intent.putExtra("couponTitle", couponTitle);
				
							//系统钱包余额
							if(!TextUtils.isEmpty(amountBalance)){

								double systemWalletAmount = Double.parseDouble(amountBalance);
					
								intent.putExtra("systemWalletAmount", systemWalletAmount);
				
								//店铺名
								intent.putExtra("storeName", indentContentList.get(position).shopName);
				
								// Go-pay sends an empty purpose and the store name, which
								// buy-again does not send.
								intent.putExtra("purpose", "");
								context.startActivity(intent);
							}else{
								// 余额未取到时提示并重新获取
								ToastUtil.show("获取数据失败，请重试");
								getAmountBalance();
							}
						}
					}
				}

			}
		});

		// Unlike go-pay, only the balance is checked for emptiness before parsing. An empty or
		// non-numeric amount, price or total throws NumberFormatException here.
		buy_againList.get(position).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 跳转支付界面

				Intent intent = new Intent(context, PaymentActivity.class);

				
				//数量
				String numString = indentContentList.get(position).amount;
				int num = Integer.parseInt(numString);
				intent.putExtra("num", num);
				
				//订单id
				intent.putExtra("userOrderId",indentContentList.get(position).userOrderId);

				//单价
				String unitPriceString = indentContentList.get(position).unitPrice;
				double price = Double.parseDouble(unitPriceString);
				intent.putExtra("price", price);
								
				//总价
				String totalMoneyString = indentContentList.get(position).totalMoney;
				double totalPrice = Double.parseDouble(totalMoneyString);
				intent.putExtra("totalPrice", totalPrice);
				
				//优惠券标题
				intent.putExtra("couponTitle", 
						indentContentList.get(position).couponTitle);
				
				//系统钱包余额
				if(TextUtils.isEmpty(amountBalance)){
					ToastUtil.show("获取数据失败，请重试");
					getAmountBalance();
					return;
				}
				double systemWalletAmount = Double.parseDouble(amountBalance);
				intent.putExtra("systemWalletAmount", systemWalletAmount);
	
				
				context.startActivity(intent);
			}
		});

		deleteIndentList.get(position).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only shows a toast with the row position; no order is changed.
				ToastUtil.show("删除取消订单" + position);

			}
		});

	}

	/**
	 * 
	 * 功能： 获取账户余额
	 * 
	 */
	private void getAmountBalance() {
		// Requires getCurrentUser() to return a user object, or the constructor throws.
		String t = AppContext.instance.getCurrentUser().token;
		String c = LoginMark.getExamineTokenLegal();
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", t);
		map.put("c", c);
		// Posts the token as "t" and the value from LoginMark as "c".
		NetUtils.getInstance().httpPost("https://www.shop.example/app-api/api/user/user-wallet", map,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						AccountBalance accountBalance = new Gson().fromJson(
								res, AccountBalance.class);
						// The balance is kept only when the response code is "SUCCESS". Failures
						// and other codes leave amountBalance unchanged; a pay click asks again.
						if ("SUCCESS".equals(accountBalance.code)) {
							amountBalance=accountBalance.data;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}
	/**
	 * 
	 * 功能：容器，用来绑定控件
	 * 
	 */
	class ViewHolder {

		TextView tv_indent_state_value, // 订单状态
				tv_indent_number_value, // 订单编号
				tv_disbursements_value, // 实付金额
				btn_buy_again, // 再次购买
				btn_go_pay, // 去支付
				tv_coupon_title, // 优惠券名称
				tv_coupon_business_name,
				tv_deadline,
				tv_price;

		/**
		 * iv_delete is a LinearLayout used as the delete button for cancelled orders.
		 */
		LinearLayout llyout_container, iv_delete,ll_coupon_child_bg;// 优惠券的容器

		ImageView img_coupone_head;
	}

}
