/*
 * Posts the current user's token and a check value to the wallet endpoint, parses the JSON reply
 * with Gson into AccountBalance, and writes its data into the given TextView on success. The view
 * is updated from inside the xUtils callback.
 */
package com.lanvimex.yuexianghui.utils;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.AccountBalance;
import com.lanvimex.yuexianghui.net.NetUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 帐户余额查询抽线方法类
 * 
 */
public class BalanceLookUtils {

	public static void showAccountBalance(final TextView textView, final Context context) {
		final String token = AppContext.instance.getCurrentUser().token;
		// The second credential comes from LoginMark, which hashes the device IP together with
		// this same token.
		String examineToken = LoginMark.getExamineTokenLegal();
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", token);
		map.put("c", examineToken);
		NetUtils.getInstance().httpPost("https://www.app.example/app-api/api/user/user-wallet", map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String res = responseInfo.result;
				AccountBalance accountBalance = new Gson().fromJson(res, AccountBalance.class);
				// Only a "SUCCESS" code changes the text; any other code leaves the view showing
				// what it had before.
				if("SUCCESS".equals(accountBalance.code)){
					textView.setText(accountBalance.data);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
}
