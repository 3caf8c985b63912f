/*
 * Shows the signed-in user's shipping addresses and lets the user add, edit, delete or mark one as
 * default. Every server call goes through request. An empty path fetches the list and refills
 * addresses. Any other path posts an action and, on SUCCESS, closes the edit dialog and fetches
 * the list again, so the screen shows the server's state rather than local edits. The edit dialog
 * and the adapter rows both call request. The region view of the open dialog is kept in a field so
 * the city picker's result can be written into it in onActivityResult.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.BaseDomain;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;
import com.lanvimex.yuexianghui.utils.ValidatorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理：列表、新建、编辑、删除、设为默认
 */
public class AddressManageActivity extends Activity implements View.OnClickListener {

	/**
	 * Base address of every call; request appends "" to fetch the list, or "/save", "/del" or
	 * "/set-default" for an action.
	 */
	private static final String URL = "https://www.shop-api.example/app-api/api/user/address";
	/**
	 * Backing list for the adapter; it is only cleared and refilled after a list fetch, never
	 * edited item by item.
	 */
	private List<Address> addresses = new ArrayList<Address>();
	private AddressAdapter adapter = new AddressAdapter();
	/**
	 * Last edit dialog shown; kept so that a successful action can dismiss it before the list is
	 * fetched again.
	 */
	private AlertDialog dialog;
	// 编辑框中的地区，由ChoiceCityActivity返回
	private TextView tv_region;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		((ListView) findViewById(R.id.lv_address)).setAdapter(adapter);
		findViewById(R.id.btn_add_new_address).setOnClickListener(this);
		findViewById(R.id.rl_back).setOnClickListener(this);
		// The empty path takes the list branch in request, so the list loads as soon as the screen
		// opens.
		request("", new HashMap<String, String>());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_add_new_address:
				showEditDialog(null);
				break;
			case R.id.rl_back:
				finish();
				break;
		}
	}

	/**
	 * path为空时取列表，否则操作成功后重新取列表
	 */
	private void request(final String path, Map<String, String> map) {
		// The session token and the c value are added to whatever map the caller passed in, so
		// each call site passes a fresh map (a new HashMap or one from idMap).
		map.put("t", AppContext.instance.getCurrentUser().token);
		map.put("c", LoginMark.getExamineTokenLegal());
		NetUtils.getInstance().httpPost(URL + path, map, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AddressList result = new Gson().fromJson(responseInfo.result, AddressList.class);
				// The checks run in order: SUCCESS with an empty path refills the list, while
				// SUCCESS with a path such as "/del" dismisses any dialog and fetches the list
				// again.
				if ("SUCCESS".equals(result.code) && path.length() == 0) {
					addresses.clear();
					// If data is null the list is only cleared, so the screen shows no addresses
					// rather than the old ones.
					if (result.data != null) {
						addresses.addAll(result.data);
					}
					adapter.notifyDataSetChanged();
				} else if ("SUCCESS".equals(result.code)) {
					// The field may hold a dialog that was already cancelled, or one left over
					// from an earlier edit when the action came from a row, hence the isShowing
					// check.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// This call uses an empty path, so its response takes the first branch and the
					// fetch cannot repeat itself.
					request("", new HashMap<String, String>());
				} else if ("INVALID_SESSION".equals(result.code)) {
					// On an expired session only the quick login screen is opened; this screen
					// stays underneath and is not refreshed afterwards.
					startActivity(new Intent(AddressManageActivity.this, QuickLoginActivity.class));
				} else {
					ToastUtil.show(result.msg);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.show("数据获取失败，请稍后重试");
			}
		});
	}

	/**
	 * A null address opens an empty dialog for a new entry. Otherwise the fields are prefilled and
	 * the address's addressId is sent with the save.
	 */
	private void showEditDialog(final Address address) {
		View view = View.inflate(this, R.layout.activity_add_shipping_address, null);
		final EditText et_name = (EditText) view.findViewById(R.id.et_name);
		final EditText et_phonenumber = (EditText) view.findViewById(R.id.et_phonenumber);
		final EditText et_detailed_address = (EditText) view.findViewById(R.id.et_detailed_address);
		// Each new dialog replaces the field, so a picker result always lands in the most recently
		// opened dialog.
		tv_region = (TextView) view.findViewById(R.id.tv_region);
		if (address != null) {
			et_name.setText(address.consignee);
			et_phonenumber.setText(address.mobileNumber);
			tv_region.setText(address.region);
			et_detailed_address.setText(address.detailedAddress);
		}
		tv_region.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is the one onActivityResult checks for.
				startActivityForResult(new Intent(AddressManageActivity.this, ChoiceCityActivity.class), 1);
			}
		});
		// getButton returns the button only once show() has run, so the positive listener is
		// replaced afterwards. The builder's null listener would otherwise close the dialog on
		// every click.
		dialog = new AlertDialog.Builder(this).setTitle(address == null ? "新建收货地址" : "编辑收货地址")
				.setView(view).setPositiveButton("保存", null).setNegativeButton("取消", null).show();
		// 校验不通过时不关闭对话框
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name, phone and detail are trimmed. The region is not trimmed because it is only
				// set by the picker or from the saved address.
				String name = et_name.getText().toString().trim();
				String phone = et_phonenumber.getText().toString().trim();
				String region = tv_region.getText().toString();
				String detail = et_detailed_address.getText().toString().trim();
				// The checks run in order and only the first failure is shown; for example, an
				// empty name with a bad phone number reports only the name.
				if (TextUtils.isEmpty(name)) {
					ToastUtil.show("请输入收货人");
				} else if (!ValidatorUtils.isMobilePhone(phone)) {
					ToastUtil.show("请输入正确的手机号码");
				} else if (TextUtils.isEmpty(region)) {
					ToastUtil.show("请选择所在地区");
				} else if (TextUtils.isEmpty(detail)) {
					ToastUtil.show("请输入详细地址");
				} else {
					Map<String, String> map = new HashMap<String, String>();
					// addressId is sent only when editing, so a save from an empty dialog carries
					// no id.
					if (address != null) {
						map.put("addressId", address.addressId);
					}
					map.put("consignee", name);
					map.put("mobileNumber", phone);
					map.put("region", region);
					map.put("detailedAddress", detail);
					// The dialog stays open until request sees SUCCESS, then dismisses it and
					// reloads the list.
					request("/save", map);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChoiceCityActivity的结果码为1
		if (requestCode == 1 && resultCode == 1 && data != null && tv_region != null) {
			tv_region.setText(data.getStringExtra("result"));
		}
	}

	/**
	 * Builds a fresh map holding only the id; request then adds the token and c value to it.
	 */
	private Map<String, String> idMap(Address address) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("addressId", address.addressId);
		return map;
	}

	/**
	 * Reads the activity's addresses list directly; the item id is simply the position.
	 */
	class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every listener below is set again on each bind to capture the
			// address now at this position.
			if (convertView == null) {
				convertView = View.inflate(AddressManageActivity.this, R.layout.item_address, null);
			}
			final Address address = addresses.get(position);
			((TextView) convertView.findViewById(R.id.tv_consignee)).setText(address.consignee);
			((TextView) convertView.findViewById(R.id.tv_phone)).setText(address.mobileNumber);
			((TextView) convertView.findViewById(R.id.tv_address)).setText(address.region + address.detailedAddress);
			TextView tv_is_default = (TextView) convertView.findViewById(R.id.tv_is_default);
			tv_is_default.setText(address.isDefault ? "默认地址" : "设为默认");
			tv_is_default.setTextColor(getResources().getColor(address.isDefault ? R.color.orange : R.color.details));
			tv_is_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the label of the address that is already the default sends nothing.
					if (!address.isDefault) {
						request("/set-default", idMap(address));
					}
				}
			});
			convertView.findViewById(R.id.tv_edit_address).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditDialog(address);
				}
			});
			convertView.findViewById(R.id.tv_delete_address).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion is sent only after the user confirms; cancelling sends nothing.
					new AlertDialog.Builder(AddressManageActivity.this).setTitle("温馨提示").setMessage("确认删除吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									request("/del", idMap(address));
								}
							}).setNegativeButton("取消", null).show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Filled by Gson from the response JSON, whose field names must match these names.
	 */
	static class Address {
		String addressId;
		String consignee;
		String mobileNumber;
		String region;
		String detailedAddress;
		boolean isDefault;
	}

	/**
	 * Adds the address list to the code and msg that request reads from BaseDomain.
	 */
	static class AddressList extends BaseDomain {
		List<Address> data;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are reported on every resume and pause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
