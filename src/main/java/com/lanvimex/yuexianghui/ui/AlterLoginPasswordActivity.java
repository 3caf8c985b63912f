/*
 * Lets the signed-in user change their login password. On creation it binds the views, then asks
 * the server whether a login password already exists, and hides the current-password row when it
 * does not. That answer is kept in isSetLoginPassword, which later decides whether the current
 * password is checked and whether it is sent. Tapping the update button checks the three inputs
 * locally, then posts their MD5 digests with the session token pair. The returned code then either
 * closes the screen, opens quick login, or reports a wrong current password.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.net.NetUtils;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 *
 */
public class AlterLoginPasswordActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rl_back;
    private LinearLayout llyout_et_old_passwod;
    private TextView btn_updatePwd;

    private EditText et_currentPwd;
    private EditText et_newPwd;
    private EditText et_confirmNerPwd;
    private TextView tv_currentpwd;

    /**
     * Set from the boolean "data" field of the is-set response, and false until that response has
     * been parsed; while false, the current password is neither required nor sent.
     */
    private boolean isSetLoginPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_login_password);

        initView();
        // Runs after initView because its callback hides views that initView looks up.
        isSetLoginPassword();
        registerListener();
    }

    /**
     * Desc: 是否已经设置了登录密码
     */
    private void isSetLoginPassword() {
        String token = AppContext.instance.getCurrentUser().token;
        String examineToken = LoginMark.getExamineTokenLegal();
        Map<String, String> map = new HashMap<>();
        // "t" is the current user's token and "c" the value from LoginMark; both requests in this
        // screen send this same pair.
        map.put("t", token);
        map.put("c", examineToken);
        NetUtils.getInstance().httpPost("https://www.shop-api.example/app-api/api/user/is-set-login-pwd", map, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getString throws JSONException when "code" is absent, so such a response
                    // leaves the flag and the views unchanged.
                    jsonObject.getString("code");
                    // getBoolean accepts a JSON boolean or the strings "true"/"false"; any other
                    // value throws and leaves the flag as it was.
                    isSetLoginPassword = jsonObject.getBoolean("data");
                    // With no existing login password there is nothing to confirm, so both the
                    // input row and its label are hidden.
                    if (!isSetLoginPassword) {
                        llyout_et_old_passwod.setVisibility(View.GONE);
                        tv_currentpwd.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    private void registerListener() {
        rl_back.setOnClickListener(this);
        btn_updatePwd.setOnClickListener(this);
    }

    private void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        llyout_et_old_passwod = (LinearLayout) findViewById(R.id.llyout_et_old_passwod);
        tv_currentpwd = (TextView) findViewById(R.id.tv_currentpwd);
        btn_updatePwd = (TextView) findViewById(R.id.btn_updatePwd);
        et_currentPwd = (EditText) findViewById(R.id.et_currentPwd);
        et_newPwd = (EditText) findViewById(R.id.et_newPwd);
        et_confirmNerPwd = (EditText) findViewById(R.id.et_confirmNewPwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_updatePwd:
                updateLoginPassword();
                break;
            case R.id.rl_back:
                AlterLoginPasswordActivity.this.finish();
                break;
            default:
                break;
        }
    }


    private void updateLoginPassword() {

        String token = AppContext.instance.getCurrentUser().token;
        String examineToken = LoginMark.getExamineTokenLegal();
        Map<String, String> map = new HashMap<>();
        map.put("t", token);
        map.put("c", examineToken);
        String oldPassword = et_currentPwd.getText().toString();
        String newPassword = et_newPwd.getText().toString();
        String reNewPassword = et_confirmNerPwd.getText().toString();

        // On failure the validator has already shown its own toast, and no request is made.
        boolean isPwdLegal = judgePasswordIsLegal(oldPassword, newPassword, reNewPassword);
        if (isPwdLegal) {
            // The old password is included only when the server reported that one exists.
            if (isSetLoginPassword) {
                map.put("oldPassword", CommonUtils.md5(oldPassword));
            }
            // Passwords are sent as CommonUtils.md5 digests rather than as typed.
            map.put("newPassword", CommonUtils.md5(newPassword));
            map.put("reNewPassword", CommonUtils.md5(reNewPassword));

            NetUtils.getInstance().httpPost("https://www.shop-api.example/app-api/api/user/update-login-pwd", map, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String res = responseInfo.result;
                    AlterPasswordResult(res);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtil.show("数据获取失败，请稍候重试");
                }
            });
        }

    }

    /**
     * Handles the update response by branching on its "code" string.
     */
    private void AlterPasswordResult(String res) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            String code = jsonObject.getString("code");
            if ("SUCCESS".equals(code)) {
                ToastUtil.show("修改成功");
                AlterLoginPasswordActivity.this.finish();
            } else if ("INVALID_SESSION".equals(code)) {
                // This screen is not finished, so it is still on the back stack after the
                // quick-login screen closes.
                Intent intent = new Intent(AlterLoginPasswordActivity.this, QuickLoginActivity.class);
                startActivity(intent);
            } else {
                // Every code other than the two above is shown to the user as a wrong current
                // password.
                ToastUtil.show("当前密码错误");
            }
        } catch (JSONException e) {
            // Unparsable replies are only logged; the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Applies the rules in order and shows the toast of the first that fails; for example old
     * "abc123", new "abcdef", confirm "abcdeg" passes the empty and length checks (all 6
     * characters) but fails equality, so it shows the mismatch toast and returns false.
     */
    private boolean judgePasswordIsLegal(String oldPassword, String newPassword, String reNewPassword) {
        boolean isLegal = false;
        if (isSetLoginPassword && TextUtils.isEmpty(oldPassword)) {
            ToastUtil.show("当前密码不能为空");
        } else if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(reNewPassword)) {
            ToastUtil.show("密码不能为空");
        } else if (newPassword.length() < 6 || (isSetLoginPassword && oldPassword.length() < 6) || reNewPassword.length() < 6) {
            ToastUtil.show("密码不能小于6个字符");
        } else if (!newPassword.equals(reNewPassword)) {
            ToastUtil.show("两次密码输入不一致，请重新输入");
        } else {
            isLegal = true;
        }
        return isLegal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu StatService page tracking, paired with the onPause call below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
