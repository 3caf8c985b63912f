/*
 * Shows a list of Comments as rows inflated from store_detail_comment. Each getView call reuses or
 * builds a ViewHolder. It then fills the time, a star rating and score text from totalScore, the
 * comment content, and a reviewer name chosen from the comment's user.
 */
package com.lanvimex.yuexianghui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.domain.Comments;
import com.lanvimex.yuexianghui.utils.HandlePhoneNum;

import java.util.List;

/**
 * The list and context are public fields, and getCount reads the list on every call, so the list's
 * size at that moment sets the row count.
 */
public class MoreCommentAdapter extends BaseAdapter {
	public List<Comments> commentsList;
	public Context context;
	
	public MoreCommentAdapter(Context context, List<Comments> commentsList) {
		super();
		this.commentsList = commentsList;
		this.context = context;
	}

	@Override
	public int getCount() {

		return commentsList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row is inflated and looked up; the holder is kept in the view's tag so that
		// a recycled row reuses the same references.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.store_detail_comment, null);
			viewHolder.tv_phoneNum = (TextView) convertView
					.findViewById(R.id.tv_phoneNum);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.rb_score = (RatingBar) convertView
					.findViewById(R.id.rb_score);
			viewHolder.tv_comment_num = (TextView) convertView
					.findViewById(R.id.tv_comment_num);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 给控件赋值
		Comments comments = commentsList.get(position);
		viewHolder.tv_time.setText(comments.creationTime);
		// The score starts at 0 and is parsed from totalScore turned into text; if that text is
		// not a number, the exception is caught and the rating bar shows 0.
		float score = 0;
		try {
			score = Float.parseFloat(comments.totalScore+"");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		viewHolder.rb_score.setRating(score);
		// The same totalScore is shown as text with "分" appended, so a value that prints as 4
		// gives "4分".
		viewHolder.tv_comment_num.setText(comments.totalScore+"分");
		viewHolder.tv_content.setText(comments.content);
		// The name shown is the nickname, then the mobile number, then "匿名" when both are empty
		// or there is no user.
		// Both values pass through HandlePhoneNum.phoneUtils.
		if (comments.user != null) {
			if (!TextUtils.isEmpty(comments.user.nickname)) {
				viewHolder.tv_phoneNum.setText(HandlePhoneNum.phoneUtils(comments.user.nickname));
			} else {
				if (TextUtils.isEmpty(comments.user.mobileNumber)) {
					viewHolder.tv_phoneNum.setText("匿名");
				} else {
					viewHolder.tv_phoneNum.setText(HandlePhoneNum.phoneUtils(comments.user.mobileNumber));
				}
			}
		} else {
			viewHolder.tv_phoneNum.setText("匿名");
		}
		return convertView;
	}

	public class ViewHolder {
		TextView tv_phoneNum, tv_time, // 评价人电话,时间
		tv_comment_num, tv_content;// 分数,内容
		
		RatingBar rb_score;
	}
}
