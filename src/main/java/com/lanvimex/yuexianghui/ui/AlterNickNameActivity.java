/*
 * Edits the signed-in user's nickname. initView fills the input with the nickname of the current
 * user held by AppContext. The confirm button rejects an empty value, otherwise posts it with the
 * session token pair. A SUCCESS reply hands AppContext a new User carrying the new nickname and
 * closes the screen; an invalid session opens the quick-login screen, and other codes or
 * unparsable replies show a failure toast.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 修改昵称页面
 */
public class AlterNickNameActivity extends Activity implements View.OnClickListener {

    private EditText et_edit_nickname;
    private TextView tv_ensure;
    private RelativeLayout rl_back;
    /**
     * Holds the text last read from the input; starts as the user's current nickname.
     */
    private String nickname = "";
    private User user = null;
    private ImageView iv_delete;

    /**
     * Cached AppContext.instance, used both to read the current user and to replace it.
     */
    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_nick_name);

        initView();
        registerListener();
    }

    private void registerListener() {
        tv_ensure.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
    }

    private void initView() {
        // The current user must not be null here, since its nickname is read below without a
        // check.
        appContext = AppContext.instance;
        user = appContext.getCurrentUser();
        et_edit_nickname = (EditText) findViewById(R.id.et_edit_nickname);
        tv_ensure = (TextView) findViewById(R.id.tv_ensure);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);

        nickname = user.nickname;
        et_edit_nickname.setText(nickname);

        iv_delete = (ImageView) findViewById(R.id.iv_delete);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ensure:
                nickname = et_edit_nickname.getText().toString();
                // TextUtils.isEmpty treats null and "" alike; a value of only spaces passes and is
                // sent.
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.show("昵称不能为空");
                } else {
                    alterNicknameRequest(nickname);
                }
                break;
            case R.id.iv_delete:
                // Only clears the input; nothing is sent until confirm is tapped.
                et_edit_nickname.setText("");
                break;
            case R.id.rl_back:
                AlterNickNameActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * nickname is final so the anonymous callback can pass it to the result handler.
     */
    private void alterNicknameRequest(final String nickname) {
        String token = AppContext.instance.getCurrentUser().token;
        String examineToken = LoginMark.getExamineTokenLegal();
        Map<String, String> map = new HashMap<>();
        map.put("t", token);
        map.put("c", examineToken);
        map.put("nickname", nickname);
        NetUtils.getInstance().httpPost("https://www.shop-api.example/app-api/api/user/update-basic-info", map, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result;
                alterNickNameResult(nickname, res);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.show("数据获取失败，请稍候重试");
            }
        });
    }

    private void alterNickNameResult(final String nickname, String res) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            String code = jsonObject.getString("code");
            // A reply without "msg" throws here and takes the catch path, so it shows the failure
            // toast even when the code is SUCCESS.
            jsonObject.getString("msg");
            if ("SUCCESS".equals(code)) {
                // Reads the current user again at response time rather than reusing the one loaded
                // in initView.
                user = appContext.getCurrentUser();
                // Only account, password and token are copied with the new nickname; any other
                // User field starts at its Java default in this new object.
                User updatedUser = new User();
                updatedUser.account = user.account;
                updatedUser.nickname = nickname;
                updatedUser.password = user.password;
                updatedUser.token = user.token;
                // AppContext receives the new object in place of the old one, and the screen then
                // closes.
                appContext.setUser(updatedUser);
                AlterNickNameActivity.this.finish();
            } else if ("INVALID_SESSION".equals(code)) {
                Intent intent = new Intent(AlterNickNameActivity.this, QuickLoginActivity.class);
                startActivity(intent);
            } else {
                ToastUtil.show("修改昵称失败，请稍候重试");
            }
        } catch (JSONException e) {
            // A parse failure is logged and reported with the same failure toast.
            e.printStackTrace();
            ToastUtil.show("修改昵称失败，请稍候重试");
        }
    }
}
