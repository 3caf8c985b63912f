/*
 * Shows one page of the first-run guide, choosing the image from the position argument (0 to 3).
 * Only the last page shows the enter button. Tapping it records in the "config" preferences that
 * the guide is done, opens city selection and closes the guide activity.
 */
package com.lanvimex.yuexianghui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.ui.SelectCityActivity;
import com.lanvimex.yuexianghui.utils.CommonUtils;

public class GuideFragment extends Fragment implements View.OnClickListener {

	
	private View view;
	private ImageView img_guide, img_enter_main;
	private int position;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_guide, container, false);
		initData();
		initView();
		initListener();
		
		return view;
	}
	
	private void initData() {
		// The creator must set the "position" argument; a missing key reads as 0, which shows the
		// first image.
		position = getArguments().getInt("position");
	}
	
	private void initView() {
		img_guide = (ImageView) view.findViewById(R.id.img_guide);
		img_enter_main = (ImageView) view.findViewById(R.id.img_enter_main);
		switch (position) {
		case 0:
			img_guide.setImageBitmap(CommonUtils.readBitMap(getActivity(), R.drawable.guide1));
			break;
		case 1:
			img_guide.setImageBitmap(CommonUtils.readBitMap(getActivity(), R.drawable.guide2));
			break;
		case 2:
			img_guide.setImageBitmap(CommonUtils.readBitMap(getActivity(), R.drawable.guide3));
			break;
		case 3:
			img_guide.setImageBitmap(CommonUtils.readBitMap(getActivity(), R.drawable.guide4));
			img_enter_main.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	
	}
	
	private void initListener() {
		img_enter_main.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_enter_main:
			SharedPreferences sp = getActivity().getSharedPreferences("config",
					getActivity().MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// commit() writes synchronously, so the flag is saved before the activity is finished.
			editor.putBoolean("needGuide", false);
			editor.commit();
			Intent intent = new Intent(getActivity(), SelectCityActivity.class);
			getActivity().startActivity(intent);
			// Finishing the host means Back from city selection does not return to the guide.
			getActivity().finish();
			break;
		}
		
	}

}
