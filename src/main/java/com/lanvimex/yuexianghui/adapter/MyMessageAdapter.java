/*
 * Binds message records to the item_news row layout, showing each message's title, creation time
 * and content, with long content shortened behind a "look more" button. Every getView pass points
 * the shared holder field at the current row and then calls setClickListeners, which attaches a
 * click handler to that row's button. The handler shows the full content, hides the button and
 * posts the message id with the current user's token to a mark-read endpoint through NetUtils.
 */
package com.lanvimex.yuexianghui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.MyMessage;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息列表adapter
 */
public class MyMessageAdapter extends BaseAdapter {
    private Context context;
    private List<MyMessage> messages = null;
    /**
     * Refers to the holder of the row bound most recently; it is overwritten on every getView
     * call, so it only describes the current row during that call.
     */
    private ViewHolder holder = null;
    /**
     * Gains one entry on every getView call, including repeated binds of the same row while
     * scrolling, so its size counts binds rather than messages.
     */
    List<String> messageContents = new ArrayList<String>(); 

    public MyMessageAdapter(Context context, List<MyMessage> messages) {
        super();
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, and setClickListeners uses this value to decide how
        // many entries its lists get.
        return position;
    }

    /**
     * 根据item的position去得到对应的userMessageId编号
     * @param position
     * @return userMessageId
     */
    public String getUserMessageId(int position)
    {
		// Looks the id up by list position, so it follows the current order of the messages list.
		return messages.get(position).userMessageId;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in its tag, so inflation and the findViewById
        // lookups happen only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
            holder = new ViewHolder();
            holder.tv_news_source = (TextView) convertView.findViewById(R.id.tv_news_source);
            holder.tv_gain_news_time = (TextView) convertView.findViewById(R.id.tv_gain_news_time);
            holder.tv_news_content = (TextView) convertView.findViewById(R.id.tv_news_content);
            holder.tv_look_more = (TextView) convertView.findViewById(R.id.tv_look_more);
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		holder.tv_news_source.setText(messages.get(position).title);	
		String messageContent=messages.get(position).content;
		messageContents.add(messageContent);
		// setClickListeners reads this.holder, so it has to run after the holder for this row has
		// been set above.
		setClickListeners(position);
        // Content longer than 70 characters is cut to its first 69 plus "..." and the button is
        // shown: a 100-character message shows 69 characters, while one of exactly 70 shows in
        // full with the button gone.
        if (messageContent.length() > 70) {
            String content = messageContent.substring(0, 69);		
            holder.tv_news_content.setText(content + "...");
            holder.tv_look_more.setVisibility(View.VISIBLE);
        } else {
            holder.tv_news_content.setText(messageContent);
            holder.tv_look_more.setVisibility(View.GONE);
        }
        
        holder.tv_gain_news_time.setText(messages.get(position).creationTimeShow);
        return convertView;
    }

    class ViewHolder {
        TextView tv_news_source;
        TextView tv_gain_news_time;
        TextView tv_news_content;
        TextView tv_look_more;
        RelativeLayout rl_item;
    }
    /**
	   * 点击“查看更多”时展开全文，并将该消息标记为已读
	   */
		public void setClickListeners(int position){
		List<TextView>listTextViews=new ArrayList<TextView>();
		List<TextView>lookmoreList= new ArrayList<TextView>();
		List<RelativeLayout>itemLayoutList=new ArrayList<RelativeLayout>();

		// Adds position + 1 references to the current holder's views, so index position always
		// exists and points at this row's views; position 3 gives four entries and get(3) is the
		// current row.
		for(int i=0;i<=this.getItemId(position);i++)
		{
			listTextViews.add(this.holder.tv_news_content);
			lookmoreList.add(this.holder.tv_look_more);
			itemLayoutList.add(this.holder.rl_item);
		}	
		lookmoreList.get(position).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Uses the untruncated content from the messages list, not the shortened text that
				// is on screen.
				listTextViews.get(position).setText(messages.get(position).content);
				lookmoreList.get(position).setVisibility(View.GONE);				
				final String userMessageId=getUserMessageId(position);				
				String token=AppContext.instance.getCurrentUser().token;
				String c=LoginMark.getExamineTokenLegal();
				Map<String,String> map=new HashMap<String, String>();			
				// The request carries the user token as "t", the LoginMark value as "c" and the
				// message id, all as form fields.
				map.put("t", token);
				map.put("c", c);
				map.put("userMessageId", userMessageId);
				NetUtils.getInstance().httpPost("https://www.app.example/app-api/api/user/user-message/mark-read", map, new RequestCallBack<String>(){

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
				}

					@Override
					public void onFailure(HttpException error, String msg) {

					}		
				});		}	});
	}
}
