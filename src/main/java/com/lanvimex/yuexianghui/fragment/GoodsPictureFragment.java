/*
 * Shows a shop's photos in a grid, and a tap opens ShowPictureActivity with the full list and the
 * tapped position. The photos are passed to the constructor and stored in the fragment arguments,
 * and onCreateView reads them back from there to build the adapter.
 */
package com.lanvimex.yuexianghui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.adapter.PictureAdapter;
import com.lanvimex.yuexianghui.domain.ShopPhotos;
import com.lanvimex.yuexianghui.ui.ShowPictureActivity;

import java.io.Serializable;
import java.util.List;

/**
 * The photos arrive through a constructor argument, which is what the ValidFragment lint check
 * flags; it keeps them in the arguments, so a fragment the system re-creates gets them back.
 */
@SuppressLint("ValidFragment")
public class GoodsPictureFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View view;
	private GridView gv_picture;
	private PictureAdapter pictureAdapter;
	private List<ShopPhotos> shopPhotoList;
	private Context context;
	private Intent intent;
	
	public GoodsPictureFragment() {
	}

	/**
	 * The list is cast to Serializable, so the List implementation passed in must be serializable
	 * or the cast fails.
	 */
	public GoodsPictureFragment(List<ShopPhotos> shopPhotoList) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("shopPhotoList", (Serializable) shopPhotoList);
		setArguments(bundle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		// Read from the arguments rather than a field, so a fragment the system re-creates gets
		// the same list.
		shopPhotoList = (List<ShopPhotos>) getArguments().getSerializable("shopPhotoList");
		// Inflated without a parent, so the fragment container does not apply layout parameters
		// from the XML root.
		view = View.inflate(context, R.layout.fragment_goods_picture, null);
		initView();
		initData();
		return view;
	}
	
	
	private void initData() {
		pictureAdapter = new PictureAdapter(context, shopPhotoList);
		gv_picture.setAdapter(pictureAdapter);
		gv_picture.setOnItemClickListener(this);
	}
	
	private void initView() {
		
		gv_picture = (GridView) view.findViewById(R.id.gv_picture);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the whole list and the tapped index, e.g. a tap on the third cell sends position
		// 2.
		intent = new Intent(context, ShowPictureActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shopPhotoList", (Serializable) shopPhotoList);
		intent.putExtras(bundle);
		intent.putExtra("position", position);
		startActivity(intent);;
	}
}
