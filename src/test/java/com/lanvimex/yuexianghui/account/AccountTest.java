package com.lanvimex.yuexianghui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.ui.AlterLoginPasswordActivity;
import com.lanvimex.yuexianghui.ui.AlterNickNameActivity;
import com.lanvimex.yuexianghui.ui.DataModificationActivity;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.ui.QuickLoginActivity;
import com.lanvimex.yuexianghui.utils.CommonUtils;
import com.lanvimex.yuexianghui.utils.LocationUtil;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class AccountTest extends AppTestBase {

    private static final String M = "13800000001";
    private ActivityController<MainActivity> main;

    /** The mine page, page 3 of the main screen. */
    private View mine() throws Exception {
        LocationUtil.startLocation();
        waitFor(() -> AppContext.instance.cityLoc != null);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_mine).performClick();
        return main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:2131230937:3").getView();
    }

    private static Activity open(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void waitGone(final Activity a) throws Exception {
        waitFor(a::isFinishing);
    }

    @Test
    public void minePageLogsInByCode() throws Exception {
        View mine = mine();
        assertEquals(View.GONE, mine.findViewById(R.id.rl_mine_data).getVisibility());
        mine.findViewById(R.id.llyout_login).performClick();
        Activity quick = next(main.get());
        click(quick, R.id.btn_login);
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
        type(quick, R.id.et_phonenumber, M);
        click(quick, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(quick, R.id.btn_send_authcode);
        waitToast("验证码已发送");
        assertTrue(text(quick, R.id.btn_send_authcode).matches("获取验证码\\((60|59)\\)"));
        assertFalse(quick.findViewById(R.id.btn_send_authcode).isClickable());
        type(quick, R.id.et_auth_code, "x");
        click(quick, R.id.btn_login);
        waitToast("验证码错误");
        type(quick, R.id.et_auth_code, ApiServer.lastSmsCode(M));
        click(quick, R.id.btn_login);
        waitGone(quick);
        main.pause().resume();
        assertEquals(View.GONE, mine.findViewById(R.id.rl_mine_data_nologin).getVisibility());
        assertEquals(" [" + M + "] [138****0001] [修改资料 >]", texts(mine.findViewById(R.id.rl_mine_data)));
    }

    @Test
    public void forgottenPasswordResetsAndPasswordLogsIn() throws Exception {
        login(M);
        AppContext.instance.setUser(new User());
        Activity quick = open(QuickLoginActivity.class);
        click(quick, R.id.tv_account_login);
        Activity login = next(quick);
        click(login, R.id.tv_forget);
        Activity forget = next(login);
        type(forget, R.id.et_phonenumber, M);
        click(forget, R.id.btn_send_authcode);
        waitFor(() -> forget.findViewById(R.id.llyout_input_authcode).getVisibility() == View.VISIBLE);
        type(forget, R.id.et_auth_code, ApiServer.lastSmsCode(M));
        click(forget, R.id.tv_submit_authcode);
        type(forget, R.id.et_input_new_password, "abc12");
        type(forget, R.id.et_input_new_password_again, "abc12");
        click(forget, R.id.tv_reset_password);
        assertEquals("密码不能小于6个字符", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_input_new_password, "abc123");
        click(forget, R.id.tv_reset_password);
        assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_input_new_password_again, "abc123");
        click(forget, R.id.tv_reset_password);
        waitGone(forget);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, M);
        type(login, R.id.et_password, "abc124");
        click(login, R.id.btn_login);
        waitToast("账号或密码错误");
        type(login, R.id.et_password, "abc123");
        click(login, R.id.btn_login);
        waitGone(login);
        assertEquals(M, AppContext.instance.getCurrentUser().account);
    }

    @Test
    public void nicknameChangeShowsEverywhere() throws Exception {
        login(M);
        View mine = mine();
        mine.findViewById(R.id.rl_mine_data).performClick();
        Activity profile = next(main.get());
        waitFor(() -> "50.00".equals(text(profile, R.id.tv_account_balance_num)));
        assertEquals("138****0001", text(profile, R.id.tv_bound_phone_num));
        click(profile, R.id.rl_alter_nickname);
        Activity nick = next(profile);
        assertEquals(M, text(nick, R.id.et_edit_nickname));
        click(nick, R.id.iv_delete);
        click(nick, R.id.tv_ensure);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.et_edit_nickname, "小悦");
        click(nick, R.id.tv_ensure);
        waitGone(nick);
        main.pause().resume();
        assertTrue(texts(mine).contains("[小悦] [138****0001]"));
        assertEquals("小悦", text(open(DataModificationActivity.class), R.id.tv_mine_donate));
        assertTrue(post("/app-api/api/user/shortcut-login-send-auth-code", "mobileNumber=" + M).contains("SUCCESS"));
        assertTrue(post("/app-api/api/user/shortcut-login", "mobileNumber=" + M + "&authCode="
                + ApiServer.lastSmsCode(M)).contains("\"nickname\":\"小悦\""));
    }

    @Test
    public void loginPasswordChangeNeedsOldOneOnceSet() throws Exception {
        login(M);
        Activity pwd = open(AlterLoginPasswordActivity.class);
        waitFor(() -> pwd.findViewById(R.id.llyout_et_old_passwod).getVisibility() == View.GONE);
        type(pwd, R.id.et_newPwd, "abc123");
        type(pwd, R.id.et_confirmNewPwd, "abc123");
        click(pwd, R.id.btn_updatePwd);
        waitGone(pwd);
        Activity again = open(AlterLoginPasswordActivity.class);
        waitFor(() -> {
            click(again, R.id.btn_updatePwd);
            return "当前密码不能为空".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(View.VISIBLE, again.findViewById(R.id.llyout_et_old_passwod).getVisibility());
        type(again, R.id.et_currentPwd, "zzz999");
        type(again, R.id.et_newPwd, "xyz789");
        type(again, R.id.et_confirmNewPwd, "xyz789");
        click(again, R.id.btn_updatePwd);
        waitToast("当前密码错误");
        type(again, R.id.et_currentPwd, "abc123");
        click(again, R.id.btn_updatePwd);
        waitGone(again);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(post("/app-api/api/user/login", "mobileNumber=" + M + "&password="
                + CommonUtils.md5("xyz789")).contains("SUCCESS"));
    }

    @Test
    public void logoutReturnsMinePageToLoggedOut() throws Exception {
        login(M);
        View mine = mine();
        mine.findViewById(R.id.rl_mine_data).performClick();
        Activity profile = next(main.get());
        click(profile, R.id.btn_exit_id);
        waitGone(profile);
        main.pause().resume();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_mine_data_nologin).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rl_mine_data).getVisibility());
        assertNull(AppContext.instance.getCurrentUser().token);
        assertNull(AppContext.instance.getSharedPreferences("config", 0).getString("token", null));
    }

    @Test
    public void staleTokenOpensLogin() throws Exception {
        User first = login(M);
        login(M);
        AppContext.instance.setUser(first);
        Activity nick = open(AlterNickNameActivity.class);
        type(nick, R.id.et_edit_nickname, "小悦");
        click(nick, R.id.tv_ensure);
        waitFor(() -> shadowOf(nick).peekNextStartedActivity() != null);
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(nick).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindPhoneRowBindsNewNumber() throws Exception {
        login(M);
        Activity profile = open(DataModificationActivity.class);
        click(profile, R.id.rl_bound_phone);
        Activity bind = next(profile);
        type(bind, R.id.et_phonenumber, "1390000000");
        click(bind, R.id.btn_send_authcode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_phonenumber, "13912341234");
        click(bind, R.id.btn_send_authcode);
        waitFor(() -> ApiServer.lastSmsCode("13912341234") != null);
        type(bind, R.id.et_auth_code, ApiServer.lastSmsCode("13912341234"));
        click(bind, R.id.btn_bind);
        waitGone(bind);
        assertEquals("139****1234", text(open(DataModificationActivity.class), R.id.tv_bound_phone_num));
    }

    @Test
    public void payPasswordSetThenChanged() throws Exception {
        login(M);
        Activity profile = open(DataModificationActivity.class);
        click(profile, R.id.rl_pay_password);
        Activity pay = next(profile);
        waitFor(() -> "未设置".equals(text(pay, R.id.tv_is_set)));
        type(pay, R.id.et_newPwd, "12345a");
        click(pay, R.id.btn_updatePwd);
        assertEquals("支付密码为6位数字", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.et_newPwd, "123456");
        type(pay, R.id.et_confirmNewPwd, "123456");
        click(pay, R.id.btn_updatePwd);
        waitGone(pay);
        click(profile, R.id.rl_pay_password);
        Activity again = next(profile);
        waitFor(() -> "已设置".equals(text(again, R.id.tv_is_set)));
        type(again, R.id.et_currentPwd, "000000");
        type(again, R.id.et_newPwd, "654321");
        type(again, R.id.et_confirmNewPwd, "654321");
        click(again, R.id.btn_updatePwd);
        waitToast("当前密码错误");
        type(again, R.id.et_currentPwd, "123456");
        click(again, R.id.btn_updatePwd);
        waitGone(again);
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressesAddEditDeleteWithRegionPicker() throws Exception {
        login(M);
        Activity profile = open(DataModificationActivity.class);
        click(profile, R.id.rl_address_manage);
        Activity am = next(profile);
        final ListView list = (ListView) am.findViewById(R.id.lv_address);
        click(am, R.id.btn_add_new_address);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_phonenumber)).setText("13800000009");
        add.findViewById(R.id.tv_region).performClick();
        Intent pick = shadowOf(am).peekNextStartedActivity();
        Activity city = next(am);
        ListView lv = (ListView) city.findViewById(R.id.lv_show_city);
        for (int position : new int[] {2, 0, 2}) {
            lv.performItemClick(null, position, position);
        }
        assertTrue(city.isFinishing());
        shadowOf(am).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("广东省广州市天河区", ((TextView) add.findViewById(R.id.tv_region)).getText().toString());
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_detailed_address)).setText("体育西路1号");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(" [张三] [13800000009] [广东省广州市天河区体育西路1号] [默认地址] [编辑] [删除]",
                texts(list.getAdapter().getView(0, null, list)));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_edit_address).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("张三", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_detailed_address)).setText("体育东路2号");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(list.getAdapter().getView(0, null, list)).contains("[广东省广州市天河区体育东路2号]"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_delete_address).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
