/*
 * Confirms a coupon order: the coupon id, unit price, stock, face value, title, purpose and store
 * name arrive as Intent extras. The quantity can move between 1 and surplusAmount, and each change
 * recomputes the total and the saving shown. Submitting shows a progress dialog, checks that the
 * current user has a non-empty token (otherwise it opens QuickLoginActivity), and posts the order
 * through NetUtils. setData sends the reply by its code: a successful order opens PaymentActivity,
 * while other known codes show a message or the login screen. Pressing back while the dialog is up
 * sets isCancelOrder so a late reply is ignored, and the static instance points to the live
 * screen.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.SubmitOrder;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交订单
 */
public class SubmitOrderActivity extends Activity implements View.OnClickListener{

	/**
	 * Sent unchanged both to the server and to PaymentActivity.
	 */
	private String couponSellId;
	private ImageView img_reduce;
	private ImageView img_increase;
	private TextView tv_num;
	/**
	 * Set to -1 when the Intent has no "price" extra.
	 */
	private double price;//现价
	private TextView tv_price;
	private TextView tv_total_price;
	private TextView btn_submit;
	private double worth;
	private RelativeLayout rl_back;
	private TextView tv_save;
	private TextView tv_instruction;
	/**
	 * Kept in step with the quantity in tv_num; it starts at price in bindData and is passed on to
	 * payment.
	 */
	private double totalPrice;
	/**
	 * Saving per coupon, equal to worth minus price after CommonUtils.convertDoule.
	 */
	private double saveUnit;
	private String couponTitle = "";
	private ProgressDialog progressDialog;
	/**
	 * Upper bound used by increase; when the extra is missing it is -1, so the quantity can never
	 * rise.
	 */
	private int surplusAmount;
	private AppContext appContext;
	private TextView tv_business_name;
	private String storeName;
	
	/**
	 * Reset at the start of each submit and set by the back key while the dialog is showing; both
	 * callbacks check it.
	 */
	private boolean isCancelOrder = false;
	private String purpose = "";
	
	/**
	 * Set in initView and cleared in onDestroy only while it still refers to this screen.
	 */
	public static SubmitOrderActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
	
		// initView creates appContext and the dialog, and bindData reads the fields that initData
		// sets, so this order is required.
		initView();
	
		initData();
	
		bindData();
	
		initListener();
	}

	private void initView() {
		instance = this;
		
		appContext = AppContext.instance;
		img_reduce = (ImageView) findViewById(R.id.img_reduce);
		img_increase = (ImageView) findViewById(R.id.img_increase);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		btn_submit = (TextView) findViewById(R.id.btn_submit);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_instruction = (TextView) findViewById(R.id.tv_instruction);
		tv_business_name = (TextView) findViewById(R.id.tv_business_name);
		
		progressDialog = new ProgressDialog(this);
	}

	private void initData() {
		Intent intent = getIntent();
		couponSellId = intent.getStringExtra("couponSellId");
		price = intent.getDoubleExtra("price", -1);
		surplusAmount = intent.getIntExtra("surplusAmount", -1);
		worth = intent.getDoubleExtra("worth", -1.0);
		couponTitle = intent.getStringExtra("couponTitle");
		// With a worth of 50 and a price of 38, the saving is 12 per coupon.
		saveUnit = CommonUtils.convertDoule(worth - price);
		purpose = intent.getStringExtra("purpose");
		storeName = intent.getStringExtra("storeName");
		
	}
	
	private void showWaitingDialog() {
		progressDialog.setMessage("提交订单中，请稍后...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnKeyListener(onKeyListener );
		progressDialog.show();
	}
	
	private DialogInterface.OnKeyListener onKeyListener  = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the press-down of back is counted. Returning false lets the dialog handle back
			// itself, so it still closes.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				isCancelOrder = true;
			}
			return false;
		}
	};

	private void initListener() {
		img_increase.setOnClickListener(this);
		img_reduce.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_num.addTextChangedListener(textWatcher);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		    // Parses the text set by reduce or increase; at the minimum quantity of 1, the reduce
		    // button gets the same background that bindData gives it at the start.
		    int num = Integer.parseInt(s.toString());
		    if(num == 1){
		    	img_reduce.setBackgroundResource(R.drawable.ic_reduce_click_big);
		    }else{
		    	img_reduce.setBackgroundResource(R.drawable.selector_btn_reduce);
		    } 
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	private void bindData() {
		tv_business_name.setText(storeName);
		tv_price.setText(String.valueOf(price)+"元");
		tv_total_price.setText(String.valueOf(price)+"元");
		totalPrice = price;
		tv_save.setText("省"+saveUnit+"元");
		tv_instruction.setText(couponTitle);
		// When face value equals price the saving is hidden, and nothing here shows it again as
		// the quantity changes.
		if(saveUnit == 0){
			tv_save.setVisibility(View.GONE);
		}
		img_reduce.setBackgroundResource(R.drawable.ic_reduce_click_big);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_reduce:
			reduce();
			break;
			
		case R.id.img_increase:
			increase();
			break;
			
		case R.id.btn_submit://提交
			submit();
			break;
			
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
		
	}

	private void submit() {
		//检测是否登陆
		isCancelOrder = false;
		showWaitingDialog();
		// The login check runs after the dialog is shown, so the branch without login has to
		// dismiss it.
		if(isLogin()){
			Map<String, String> map = new HashMap<String, String>();
			String num = tv_num.getText().toString().trim();
			String token = getToken();
			map.put("t", token);
			map.put("couponSellId", couponSellId);
			// The amount sent is the quantity text currently displayed.
			map.put("amount", num);
			map.put("c", LoginMark.getExamineTokenLegal());
			
			NetUtils.getInstance().httpPost("https://www.shop.example/app-api/api/order/place-coupon-order", map, submitRequestCallBack);
		}else{
			//开启登陆页面
			Intent intent = new Intent(this,QuickLoginActivity.class);
			startActivity(intent);
			progressDialog.dismiss();
		}
		
	}
	
	private RequestCallBack<String> submitRequestCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
			// After a cancel, nothing is shown, because pressing back already closed the dialog.
			if(!isCancelOrder){
				Toast.makeText(SubmitOrderActivity.this, "网络请求失败，请重试", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
			
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if(!isCancelOrder){
				setData(responseInfo.result);
			}
			
		}
	};
	
	private boolean isLogin() {
		String token = getToken();
		// A null or empty token counts as not logged in.
		if(!TextUtils.isEmpty(token)){//已登录
			return true;
		}else{//未登录
			return false;
		}
	}
	
	private String getToken() {
	    return appContext.getCurrentUser().token;
	}

	private void reduce() {
		// Never goes below 1: at quantity 3 and price 12.5 it becomes 2, the total becomes 25.0,
		// and the saving becomes twice saveUnit.
		int num = Integer.valueOf(tv_num.getText().toString().trim());
		if(num>1){
			num--;
			tv_num.setText(String.valueOf(num));
			totalPrice = CommonUtils.convertDoule(num * price);
			tv_total_price.setText(String.valueOf(totalPrice)+"元");
			tv_save.setText("省"+String.valueOf(CommonUtils.convertDoule(num * saveUnit))+"元");
		}
	}

	/**
	 * 解析数据
	 */
	protected void setData(String result) {
		// Dismissed first so that every outcome closes the dialog. A reply that cannot be parsed
		// goes through onFailure, which shows the network error because isCancelOrder is false at
		// this point.
		progressDialog.dismiss();
		SubmitOrder submitOrder;
		try {
			submitOrder = new Gson().fromJson(result,SubmitOrder.class);
		} catch (JsonSyntaxException e) {
			submitRequestCallBack.onFailure(null, null);
			return;
		}
		// Needs the code SUCCESS, a non-null data object and a non-empty userOrderId; any code not
		// listed below only closes the dialog.
		if("SUCCESS".equals(submitOrder.code) && submitOrder.data != null
				&& !TextUtils.isEmpty(submitOrder.data.userOrderId)){//下单成功，跳到收银台
		    SubmitOrder.Order order = submitOrder.data;
		    Intent intent = new Intent(this,PaymentActivity.class);
		   
		    intent.putExtra("couponSellId", couponSellId);
		    intent.putExtra("systemWalletAmount", order.systemWalletAmount);
		    intent.putExtra("price", price);
		    intent.putExtra("userOrderId", order.userOrderId);
		    // The quantity is read again from the text, so it matches the totalPrice sent
		    // alongside it.
		    intent.putExtra("num", Integer.valueOf(tv_num.getText().toString()));
		    intent.putExtra("totalPrice", totalPrice);
		    intent.putExtra("couponTitle", couponTitle);
		    intent.putExtra("purpose", purpose);
		    intent.putExtra("storeName", storeName);
		    startActivity(intent);
		}else if("BUSINESS_ERROR".equals(submitOrder.code)){//业务逻辑错误
			Toast.makeText(this, submitOrder.msg, Toast.LENGTH_SHORT).show();
			
		}else if("INVALID_SESSION".equals(submitOrder.code)){
			//重新登陆
			Intent intent = new Intent(this,QuickLoginActivity.class);
			startActivity(intent);
		}else if("EXCEPTION".equals(submitOrder.code)){
			//代码异常
			Toast.makeText(this, "数据出错，请重试", Toast.LENGTH_SHORT).show();
		}
		
		
	}

	private void increase() {
		int num = Integer.valueOf(tv_num.getText().toString().trim());
		// Never goes above surplusAmount: with 5 left and quantity 5, nothing changes.
		if(num < surplusAmount){
			num++;
			tv_num.setText(String.valueOf(num));
			totalPrice = CommonUtils.convertDoule(num * price);
			tv_total_price.setText(String.valueOf(totalPrice)+"元");
			tv_save.setText("省"+String.valueOf(CommonUtils.convertDoule(num * saveUnit))+"元");
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A closed screen must not be finished again from the payment path
		if (instance == this) {
			instance = null;
		}
	}

}
