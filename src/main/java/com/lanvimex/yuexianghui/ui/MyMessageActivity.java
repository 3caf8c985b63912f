/*
 * Shows the signed-in user's messages in a paged, pull-to-refresh list and lets the user delete
 * one message, clear all of them, or mark one as read, each through a POST that carries the user
 * token and a "c" value from LoginMark. The fields pageIndex, isRefresh and isFirstLoad are shared
 * by the list listeners and the network callbacks. A refresh resets to page 1 and replaces
 * messagesList, a load-more moves to the next page and appends, and a failed load-more steps the
 * page back. A response code of SUCCESS updates the list, INVALID_SESSION sends the user to the
 * quick-login screen and closes this one, and any other code shows the server message.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.adapter.MyMessageAdapter;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.BaseDomain;
import com.lanvimex.yuexianghui.domain.Messages;
import com.lanvimex.yuexianghui.domain.MyMessage;
import com.lanvimex.yuexianghui.domain.SwipeMenu;
import com.lanvimex.yuexianghui.domain.SwipeMenuItem;
import com.lanvimex.yuexianghui.interfaces.SwipeMenuCreator;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;
import com.lanvimex.yuexianghui.view.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息Activity
 */
public class MyMessageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SwipeMenuListView listView;
    private RelativeLayout rl_back;
    private MyMessageAdapter adapter;
    /**
     * The adapter is built on this same list instance in initView, so the list is only changed in
     * place (clear, addAll, remove) and then the adapter is notified; assigning a new list here
     * would leave the adapter showing the old one.
     */
    private List<MyMessage> messagesList = new ArrayList<MyMessage>();
    private RelativeLayout rl_progressBar;
    private ImageView img_result;
    private LinearLayout ll_result;
    private TextView tv_result;
    /**
     * Tells the shared callbacks whether the pending response should replace the list and end a
     * refresh, or append to it and end a load-more.
     */
    private boolean isRefresh = true;// 刷新or加载更多
    /**
     * While true, a network failure shows the full-screen retry panel instead of a toast; it is
     * set to false only after a successful refresh that returns non-null data.
     */
    private boolean isFirstLoad = true;// 是否第一次加载
    /**
     * One-based page number sent as pageIndex with every list request.
     */
    private int pageIndex = 1;
    private TextView tv_empty_message;

    /**
     * initView must run before registerListener, because the listeners are attached to views found
     * there; the first request is sent last, with isRefresh already true and pageIndex 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initView();
        registerListener();
        getMessageData();
    }

    private void registerListener() {
        rl_back.setOnClickListener(this);
        ll_result.setOnClickListener(this);
        tv_empty_message.setOnClickListener(this);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLoadListener(loadListener);
        listView.setMenuCreator(swipeMenuCreator);
        listView.setOnMenuItemClickListener(onMenuItemClickListener);
        listView.setOnItemClickListener(this);
    }

    /**
     * Pull-to-refresh always asks for page 1 again, so the response replaces the whole list.
     */
    private SwipeMenuListView.OnRefreshListener refreshListener = new SwipeMenuListView.OnRefreshListener() {

        @Override
        public void toRefresh() {
            isRefresh = true;
            pageIndex = 1;
            getMessageData();
        }
    };

    /**
     * The page is advanced before the request is sent: on page 2 a load-more asks for page 3, and
     * a failure or error code steps it back to 2 so the next attempt asks for page 3 again.
     */
    private SwipeMenuListView.OnLoadListener loadListener = new SwipeMenuListView.OnLoadListener() {

        @Override
        public void onLoad() {
            pageIndex += 1;
            isRefresh = false;
            getMessageData();
        }
    };

    /**
     * Gives each row one orange "delete" item 80 dp wide, so the menu index passed to the click
     * listener is always 0 and is not read.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    MyMessageActivity.this);
            // set item background
            deleteItem.setBackground(R.color.orange);
            // set item width
            deleteItem.setWidth(CommonUtils.dp2px(MyMessageActivity.this, 80));
            // set item title
            deleteItem.setTitle("删除");
            deleteItem.setTitleColor(getResources().getColor(R.color.white));
            // set item title fontsize
            deleteItem.setTitleSize(18);

            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Deletion only starts when the dialog is confirmed; the captured position is then handed to
     * deleteMessage, and cancelling does nothing.
     */
    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu,
                int index) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MyMessageActivity.this);
            builder.setTitle("温馨提示");
            builder.setMessage("确认删除吗？");
            builder.setPositiveButton("确认", new AlertDialog.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteMessage(position);
                }
            });
            builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            adapter.notifyDataSetChanged();
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }
    };

    /**
     * 获取消息数据
     */
    private void getMessageData() {
        // Builds the request from the current user's token, the LoginMark value and the page; the
        // spinner is hidden on success and failure alike.
        String token = AppContext.instance.getCurrentUser().token;
        String c = LoginMark.getExamineTokenLegal();
        Map<String, String> map = new HashMap<String, String>();
        map.put("t", token);
        map.put("c", c);
        map.put("pageIndex", String.valueOf(pageIndex));
        NetUtils.getInstance().httpPost("https://www.appserver.example/app-api/api/user/user-message", map,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String res = response.result;
                        rl_progressBar.setVisibility(View.GONE);
                        handleMessageData(res);
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        rl_progressBar.setVisibility(View.GONE);
                        if (isFirstLoad) {
                            ll_result.setVisibility(View.VISIBLE);
                            img_result.setBackgroundResource(R.drawable.off_net);
                            tv_result.setText("网络出错，请点击重试");
                        } else {
                            // After the first load, a failure only ends whichever gesture is in
                            // progress and shows a toast, leaving the list already shown in place.
                            if (isRefresh) {
                                listView.onRefreshComplete();
                            } else {
                                // 加载更多失败：结束加载并退回页码，下次仍请求这一页
                                listView.onLoadComplete();
                                pageIndex--;
                            }
                            Toast.makeText(MyMessageActivity.this, "网络不给力，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 处理消息列表数据
     *
     * @param res
     */
    private void handleMessageData(String res) {
        // Gson maps the whole reply onto Messages, whose code, msg and data fields choose the
        // branch below.
        Messages messagesObj = new Gson().fromJson(res, Messages.class);
        if ("SUCCESS".equals(messagesObj.code)) {
            List<MyMessage> messages = messagesObj.data;
            if (isRefresh) {
                // On a refresh, null data counts as no messages: the list is hidden and the empty
                // text is shown, and the method returns before the adapter is notified.
                if (messages == null) {
                    listView.setVisibility(View.GONE);
                    ll_result.setVisibility(View.VISIBLE);
                    tv_result.setText("亲，您还没有通知哦~~~");
                    return;
                } else {
                    listView.setVisibility(View.VISIBLE);
                    // Passes the size of the page just received to the list view.
                    listView.setResultSize(messages.size());
                    // On the first load no refresh gesture has started, so only later refreshes
                    // end one here.
                    if (!isFirstLoad)
                        listView.onRefreshComplete();
                    messagesList.clear();
                    messagesList.addAll(messages);
                    if (isFirstLoad)
                        isFirstLoad = false;
                }
            } else {
                // 加载更多没有数据时data为null，按0条处理
                if (messages == null)
                    messages = new ArrayList<MyMessage>();
                // Load-more with null data is treated as zero rows, so the size passed on is 0 and
                // nothing is appended.
                listView.setResultSize(messages.size());
                if (!isFirstLoad)
                    listView.onLoadComplete();
                messagesList.addAll(messages);
            }
            adapter.notifyDataSetChanged();
        } else if ("INVALID_SESSION".equals(messagesObj.code)) {
            // INVALID_SESSION sends the user to log in again and closes this screen.
            Intent intent = new Intent(this, QuickLoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // 其他错误：提示并结束刷新或加载，加载更多时退回页码
            ToastUtil.show(messagesObj.msg);
            if (isRefresh) {
                listView.onRefreshComplete();
            } else {
                listView.onLoadComplete();
                pageIndex--;
            }
        }
    }

    private void initView() {
        listView = (SwipeMenuListView) findViewById(R.id.lv_news);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);
        img_result = (ImageView) findViewById(R.id.img_result);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        tv_result = (TextView) findViewById(R.id.tv_result);
        adapter = new MyMessageAdapter(this, messagesList);
        listView.setAdapter(adapter);
        tv_empty_message = (TextView) findViewById(R.id.tv_empty_message);
    }

    /**
     * 网络出错时，重新发送请求
     */
    public void reRequestData() {
        // Called from the retry panel; shows the spinner and hides both the panel and the list,
        // which handleMessageData shows again once a refresh returns data.
        pageIndex = 1;
        rl_progressBar.setVisibility(View.VISIBLE);
        ll_result.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        getMessageData();
    }

    /**
     * 删除单条消息
     *
     * @param position
     */
    private void deleteMessage(final int position) {
        // The message id is read from messagesList at confirm time, and that same position is
        // removed only when the server answers SUCCESS.
        String userMessageId = messagesList.get(position).userMessageId;
        String token = AppContext.instance.getCurrentUser().token;
        String c = LoginMark.getExamineTokenLegal();
        Map<String, String> map = new HashMap<String, String>();
        map.put("t", token);
        map.put("c", c);
        map.put("userMessageId", userMessageId);
        NetUtils.getInstance().httpPost("https://www.appserver.example/app-api/api/user/user-message/del", map,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String res = response.result;
                        BaseDomain baseDomain = new Gson().fromJson(res,
                                BaseDomain.class);
                        if ("SUCCESS".equals(baseDomain.code)) {
                            messagesList.remove(position);
                            adapter.notifyDataSetChanged();
                            ToastUtil.show("删除成功");
                        } else {
                            ToastUtil.show("删除失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastUtil.show("获取网络请求失败，请重试");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, the result panel retries loading, and the "clear" text asks for
        // confirmation before anything is deleted.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_result:
                reRequestData();
                break;
            case R.id.tv_empty_message:
                deleteAffirm();
                break;
        }
    }

    /**
     * 清空消息确认
     */
    private void deleteAffirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyMessageActivity.this);
        builder.setTitle("温馨提示");
        builder.setMessage("确认要清空消息吗？");
        builder.setPositiveButton("确认", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cleanAllMessage();
            }
        });
        builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adapter.notifyDataSetChanged();
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 清空全部消息
     */
    private void cleanAllMessage() {
        // Posts to the same delete endpoint as deleteMessage but without a userMessageId; on
        // SUCCESS the local list is emptied and the empty-state panel is shown, as for an empty
        // refresh.
        String token = AppContext.instance.getCurrentUser().token;
        String c = LoginMark.getExamineTokenLegal();
        Map<String, String> map = new HashMap<String, String>();
        map.put("t", token);
        map.put("c", c);
        NetUtils.getInstance().httpPost("https://www.appserver.example/app-api/api/user/user-message/del", map,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        BaseDomain baseDomain = new Gson().fromJson(response.result, BaseDomain.class);
                        if (!"SUCCESS".equals(baseDomain.code)) {
                            ToastUtil.show("删除失败，请重试");
                            return;
                        }
                        // 清空后列表中也不再保留旧消息
                        messagesList.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        ll_result.setVisibility(View.VISIBLE);
                        tv_result.setText("亲，您还没有通知哦~~~");
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastUtil.show("数据获取失败，请稍后重试");
                    }
                });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Marks the clicked message read on the server, looking it up at position - 1 in
        // messagesList; the reply is ignored either way.
        String token = AppContext.instance.getCurrentUser().token;
        String c = LoginMark.getExamineTokenLegal();
        Map<String, String> map = new HashMap<String, String>();
        map.put("t", token);
        map.put("c", c);
        map.put("userMessageId", messagesList.get(position - 1).userMessageId);
        NetUtils.getInstance().httpPost("https://www.appserver.example/app-api/api/user/user-message/mark-read", map,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The statistics service calls are paired: onResume here and onPause below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
