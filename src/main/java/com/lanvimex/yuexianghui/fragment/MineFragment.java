/*
 * The mine tab. onCreateView finds the two header blocks and wires one click listener to seven
 * rows. bindUser shows the logged-in or the logged-out header depending on whether the current
 * user's token is empty. bindUser runs in onResume and also when the tab becomes visible once its
 * view exists. onClick maps a row to an activity and sends logged-out users to login for every row
 * except feedback and settings.
 */
package com.lanvimex.yuexianghui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.ui.DataModificationActivity;
import com.lanvimex.yuexianghui.ui.FeedbackActivity;
import com.lanvimex.yuexianghui.ui.MyCouponActivity;
import com.lanvimex.yuexianghui.ui.MyIndentActivity;
import com.lanvimex.yuexianghui.ui.MyMessageActivity;
import com.lanvimex.yuexianghui.ui.MySettingActivity;
import com.lanvimex.yuexianghui.ui.QuickLoginActivity;
import com.lanvimex.yuexianghui.utils.HandlePhoneNum;

/**
 * 我的：未登录时显示登录入口，登录后显示昵称和手机号
 */
public class MineFragment extends Fragment implements View.OnClickListener {

	private View rl_mine_data;
	private View rl_mine_data_nologin;
	private TextView tv_mine_nicename;
	private TextView tv_phonenumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		rl_mine_data = view.findViewById(R.id.rl_mine_data);
		rl_mine_data_nologin = view.findViewById(R.id.rl_mine_data_nologin);
		tv_mine_nicename = (TextView) view.findViewById(R.id.tv_mine_nicename);
		tv_phonenumber = (TextView) view.findViewById(R.id.tv_phonenumber);
		// Each id listed here needs a case in onClick.
		int[] ids = {R.id.llyout_login, R.id.rl_mine_data, R.id.rl_mine_information, R.id.rl_mine_ticket,
				R.id.rl_mine_indent, R.id.rl_mine_feedback, R.id.rl_mine_set};
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	// 登录、退出、改昵称后回到本页时刷新
	@Override
	public void onResume() {
		super.onResume();
		bindUser();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getView is null before onCreateView, when the view fields bindUser writes are still
		// unset.
		if (isVisibleToUser && getView() != null) {
			bindUser();
		}
	}

	private boolean isLogin() {
		// Reads the cached user on each call, so a setUser made elsewhere shows at the next bind.
		return !TextUtils.isEmpty(AppContext.instance.getCurrentUser().token);
	}

	private void bindUser() {
		User user = AppContext.instance.getCurrentUser();
		boolean login = isLogin();
		rl_mine_data.setVisibility(login ? View.VISIBLE : View.GONE);
		rl_mine_data_nologin.setVisibility(login ? View.GONE : View.VISIBLE);
		if (login) {
			// Formatted once and used for both text views. With no nickname, the nickname line
			// shows the same phone text.
			String phone = HandlePhoneNum.phoneUtils(user.account);
			tv_mine_nicename.setText(TextUtils.isEmpty(user.nickname) ? phone : user.nickname);
			tv_phonenumber.setText(phone);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		// Every id wired in onCreateView has a case, so target is non-null after the switch.
		switch (v.getId()) {
			case R.id.llyout_login:
				target = QuickLoginActivity.class;
				break;
			case R.id.rl_mine_data:
				target = DataModificationActivity.class;
				break;
			case R.id.rl_mine_information:
				target = MyMessageActivity.class;
				break;
			case R.id.rl_mine_ticket:
				target = MyCouponActivity.class;
				break;
			case R.id.rl_mine_indent:
				target = MyIndentActivity.class;
				break;
			case R.id.rl_mine_feedback:
				target = FeedbackActivity.class;
				break;
			case R.id.rl_mine_set:
				target = MySettingActivity.class;
				break;
		}
		// 消息、券、订单需要先登录
		if (!isLogin() && target != FeedbackActivity.class && target != MySettingActivity.class) {
			target = QuickLoginActivity.class;
		}
		startActivity(new Intent(getActivity(), target));
	}
}
