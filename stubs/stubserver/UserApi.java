package stubserver;

import static stubserver.ApiServer.error;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.page;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: accounts (SMS codes, passwords as the md5 hex the app sends, tokens),
 * profile, wallet, pay password, phone binding, addresses, messages, feedback, app version.
 */
class UserApi {

    static void register(ApiServer s) {
        s.on("user/shortcut-login-send-auth-code", r -> sendCode(r, false));
        s.on("user/retrieve-pwd-send-auth-code", r -> sendCode(r, true));
        s.on("user/bind-phone-send-auth-code", UserApi::bindCode);
        s.on("user/shortcut-login", UserApi::quickLogin);
        s.on("user/login", UserApi::login);
        s.on("user/retrieve-password", UserApi::retrieve);
        s.on("user/is-set-login-pwd", r -> ok(r.user().password != null));
        s.on("user/update-login-pwd", r -> updatePwd(r, false));
        s.on("user/is-set-pay-pwd", r -> ok(r.user().payPassword != null));
        s.on("user/update-pay-pwd", r -> updatePwd(r, true));
        s.on("user/update-basic-info", UserApi::nickname);
        s.on("user/bind-phone", UserApi::bindPhone);
        s.on("user/logout", UserApi::logout);
        s.on("user/user-wallet", r -> ok(Data.money(r.user().wallet)));
        s.on("user/address", r -> ok(addresses(r.user())));
        s.on("user/address/save", UserApi::saveAddress);
        s.on("user/address/del", UserApi::delAddress);
        s.on("user/address/set-default", UserApi::defaultAddress);
        s.on("user/user-message", UserApi::messages);
        s.on("user/user-message/mark-read", UserApi::markRead);
        s.on("user/user-message/del", UserApi::delMessage);
        s.on("feedback/submit", UserApi::feedback);
        s.on("android-version/latest", UserApi::version);
    }

    static String mobile(ApiServer.Req r) {
        String m = r.s("mobileNumber");
        if (m == null || !m.matches("1\\d{10}")) throw error("请输入正确的手机号码");
        return m;
    }

    static Object sendCode(ApiServer.Req r, boolean registered) {
        String m = mobile(r);
        if (registered && !r.data.users.containsKey(m)) throw error("该手机号尚未注册");
        String code = String.format("%06d", r.data.random.nextInt(1000000));
        r.data.codes.put(m, code);
        ApiServer.sms(m, code);
        return ok("验证码已发送", null);
    }

    /** Uses up the code sent to the number; BUSINESS_ERROR when it is not that code. */
    static void checkCode(ApiServer.Req r, String m) {
        String code = r.s("authCode");
        if (code == null || !code.equals(r.data.codes.get(m))) throw error("验证码错误");
        r.data.codes.remove(m);
    }

    static Map<String, Object> user(Data.User u) {
        return obj("userId", u.id, "mobileNumber", u.mobile, "account", u.mobile, "password", u.password == null ? "" : u.password,
                "registerSource", "Android", "creationTime", u.created, "nickname", u.nickname, "gender", false,
                "status", "1", "token", u.token);
    }

    static Object quickLogin(ApiServer.Req r) {
        String m = mobile(r);
        checkCode(r, m);
        Data.User u = r.data.users.get(m);
        if (u == null) u = r.data.newUser(m);
        r.data.newToken(u);
        return ok("登录成功", user(u));
    }

    /** Password login (LoginActivity): mobileNumber (or account) and password (md5). */
    static Object login(ApiServer.Req r) {
        String m = r.s("mobileNumber") != null ? r.s("mobileNumber") : r.s("account");
        Data.User u = m == null ? null : r.data.users.get(m);
        if (u == null || u.password == null || !u.password.equals(r.s("password"))) throw error("账号或密码错误");
        r.data.newToken(u);
        return ok("登录成功", user(u));
    }

    static Object retrieve(ApiServer.Req r) {
        String m = mobile(r);
        Data.User u = r.data.users.get(m);
        if (u == null) throw error("该手机号尚未注册");
        String p = r.s("password");
        if (p == null || !p.equals(r.s("repassword"))) throw error("两次密码输入不一致");
        checkCode(r, m);
        u.password = p;
        return ok("密码设置成功", null);
    }

    /**
     * Login password: oldPassword, newPassword, reNewPassword. Pay password: oldPayPassword,
     * newPayPassword, reNewPayPassword. The old one is needed once one is set.
     */
    static Object updatePwd(ApiServer.Req r, boolean pay) {
        Data.User u = r.user();
        String x = pay ? "PayPassword" : "Password";
        String old = pay ? u.payPassword : u.password;
        String p = r.s("new" + x);
        if (old != null && !old.equals(r.s("old" + x))) throw error("当前密码错误");
        if (p == null || !p.equals(r.s("reNew" + x))) throw error("两次密码输入不一致");
        if (pay) u.payPassword = p;
        else u.password = p;
        return ok("修改成功", null);
    }

    static Object nickname(ApiServer.Req r) {
        Data.User u = r.user();
        if (r.s("nickname") == null) throw error("昵称不能为空");
        u.nickname = r.s("nickname");
        return ok("修改成功", null);
    }

    static Object bindCode(ApiServer.Req r) {
        r.user();
        if (r.data.users.containsKey(mobile(r))) throw error("该手机号已被绑定");
        return sendCode(r, false);
    }

    /** The account moves to the new number (mobileNumber, authCode); answers the user. */
    static Object bindPhone(ApiServer.Req r) {
        Data.User u = r.user();
        String m = mobile(r);
        if (r.data.users.containsKey(m)) throw error("该手机号已被绑定");
        checkCode(r, m);
        r.data.users.remove(u.mobile);
        u.mobile = m;
        r.data.users.put(m, u);
        return ok("绑定成功", user(u));
    }

    static Object logout(ApiServer.Req r) {
        Data.User u = r.user();
        r.data.tokens.remove(u.token);
        u.token = null;
        return ok("退出成功", null);
    }

    static List<Object> addresses(Data.User u) {
        List<Object> list = new ArrayList<Object>();
        for (Data.Address a : u.addresses) {
            list.add(obj("addressId", a.id, "consignee", a.consignee, "mobileNumber", a.mobile,
                    "region", a.region, "detailedAddress", a.detail, "isDefault", a.isDefault));
        }
        return list;
    }

    static Data.Address address(ApiServer.Req r, Data.User u) {
        for (Data.Address a : u.addresses) if (a.id.equals(r.s("addressId"))) return a;
        throw error("地址不存在");
    }

    static void makeDefault(Data.User u, Data.Address d) {
        for (Data.Address a : u.addresses) a.isDefault = a == d;
    }

    /** Adds (no addressId) or edits one: consignee, mobileNumber, region, detailedAddress, isDefault. */
    static Object saveAddress(ApiServer.Req r) {
        Data.User u = r.user();
        if (r.s("consignee") == null || r.s("mobileNumber") == null || r.s("region") == null || r.s("detailedAddress") == null) {
            throw error("请填写完整的收货信息");
        }
        Data.Address a;
        if (r.s("addressId") == null) {
            a = new Data.Address();
            a.id = r.data.nextId();
            u.addresses.add(a);
        } else {
            a = address(r, u);
        }
        a.consignee = r.s("consignee");
        a.mobile = r.s("mobileNumber");
        a.region = r.s("region");
        a.detail = r.s("detailedAddress");
        if ("true".equals(r.s("isDefault")) || u.addresses.size() == 1) makeDefault(u, a);
        return ok("保存成功", addresses(u));
    }

    static Object delAddress(ApiServer.Req r) {
        Data.User u = r.user();
        Data.Address a = address(r, u);
        u.addresses.remove(a);
        if (a.isDefault && !u.addresses.isEmpty()) u.addresses.get(0).isDefault = true;
        return ok("删除成功", addresses(u));
    }

    static Object defaultAddress(ApiServer.Req r) {
        Data.User u = r.user();
        makeDefault(u, address(r, u));
        return ok("设置成功", addresses(u));
    }

    static Object messages(ApiServer.Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Data.Msg m : page(r.user().msgs, r)) {
            list.add(obj("userMessageId", m.id, "title", m.title, "content", m.content,
                    "creationTimeShow", m.time, "isRead", m.read));
        }
        // an empty page has no data, which the message screen reads as "no messages"
        return ok(list.isEmpty() ? null : list);
    }

    static Object markRead(ApiServer.Req r) {
        for (Data.Msg m : r.user().msgs) if (m.id.equals(r.s("userMessageId"))) m.read = true;
        return ok(null);
    }

    /** Deletes the message userMessageId, or all of the user's messages without it. */
    static Object delMessage(ApiServer.Req r) {
        Data.User u = r.user();
        String id = r.s("userMessageId");
        if (id == null) {
            u.msgs.clear();
            return ok("删除成功", null);
        }
        for (Iterator<Data.Msg> it = u.msgs.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(id)) {
                it.remove();
                return ok("删除成功", null);
            }
        }
        throw error("消息不存在");
    }

    static Object feedback(ApiServer.Req r) {
        if (r.s("content") == null) throw error("反馈内容不能为空");
        Data.User u = r.s("t") == null ? null : r.user();
        Map<String, String> f = new java.util.LinkedHashMap<String, String>();
        f.put("content", r.s("content"));
        f.put("contact", r.s("contact"));
        f.put("mobileNumber", u == null ? null : u.mobile);
        r.data.feedback.add(f);
        System.out.println("[feedback] " + f);
        return ok("提交成功", null);
    }

    static Object version(ApiServer.Req r) {
        Data.Version v = r.data.seed.version;
        return ok(obj("versionCode", v.versionCode, "versionName", v.versionName,
                "upgradeDescription", v.upgradeDescription, "downloadUrl", r.base + "/download/" + v.file));
    }
}
