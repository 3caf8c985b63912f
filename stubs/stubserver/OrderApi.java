/*
 * Most handlers resolve the caller with r.user(), so a bad session fails before anything changes,
 * while verify needs no session. Free sales are claimed at once, and paid ones become a pending
 * order (status 1). pay sets status 4 only after it checks the pay password, the wallet balance in
 * cents and the stock. It then takes the money, lowers the stock and hands out one coupon per
 * unit. verify marks a coupon spent by its code if that code exists, is unspent and has not
 * expired.
 */
package stubserver;

import static stubserver.ApiServer.error;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in backend: claiming free coupons, orders, wallet payment, the user's coupons. */
class OrderApi {

    static void register(ApiServer s) {
        s.on("coupon/receive", OrderApi::receive);
        s.on("order/place-coupon-order", OrderApi::place);
        s.on("order/pay", OrderApi::pay);
        s.on("order/my-order", OrderApi::orders);
        s.onId("order/coupon-order/", r -> ok(order(r, order(r.user(), r.tail))));
        s.on("my-coupon/not-spending", r -> myCoupons(r, false));
        s.on("my-coupon/spending", r -> myCoupons(r, true));
        s.onId("my-coupon/", OrderApi::myCoupon);
        s.on("merchant/verify-coupon", OrderApi::verify);
    }

    static Data.Sell sell(ApiServer.Req r) {
        Data.Sell c = r.s("couponSellId") == null ? null : r.data.sells.get(r.s("couponSellId"));
        if (c == null) throw error("优惠券不存在");
        return c;
    }

    static Object receive(ApiServer.Req r) {
        Data.User u = r.user();
        Data.Sell c = sell(r);
        if (c.price > 0) throw error("该券需购买");
        if (c.left <= 0) throw error("该优惠券已领完");
        c.left--;
        c.sold++;
        r.data.give(u, c, "免费领取");
        return ok("领取成功", null);
    }

    static Object place(ApiServer.Req r) {
        Data.User u = r.user();
        Data.Sell c = sell(r);
        int amount = r.i("amount", 0);
        if (amount < 1) throw error("购买数量不正确");
        if (c.price <= 0) throw error("免费券请直接领取");
        if (amount > c.left) throw error(c.left == 0 ? "该优惠券已售罄" : "库存不足，仅剩" + c.left + "张");
        Data.Order o = new Data.Order();
        o.id = r.data.nextId();
        o.sell = c;
        o.amount = amount;
        o.status = 1;
        o.created = Data.now();
        u.orders.add(0, o);
        return ok("下单成功", obj("userOrderId", o.id, "systemWalletAmount", u.wallet / 100.0));
    }

    /**
     * Pays a pending order: userOrderId, payType ("wallet" only; other ways are paid outside),
     * payPassword (md5) when the user has set one. Moves the money and gives the coupons.
     */
    static Object pay(ApiServer.Req r) {
        Data.User u = r.user();
        Data.Order o = order(u, r.s("userOrderId"));
        if (o.status != 1) throw error("订单已支付");
        if (!"wallet".equals(r.s("payType"))) throw error("不支持的支付方式");
        if (u.payPassword != null && !u.payPassword.equals(r.s("payPassword"))) throw error("支付密码错误");
        long total = Data.cents(o.sell.price) * o.amount;
        if (u.wallet < total) throw error("余额不足");
        if (o.sell.left < o.amount) throw error("库存不足，仅剩" + o.sell.left + "张");
        u.wallet -= total;
        o.status = 4;
        o.sell.left -= o.amount;
        o.sell.sold += o.amount;
        for (int i = 0; i < o.amount; i++) r.data.give(u, o.sell, "购买");
        return ok("支付成功", obj("userOrderId", o.id, "systemWalletAmount", u.wallet / 100.0));
    }

    static Data.Order order(Data.User u, String id) {
        for (Data.Order o : u.orders) if (o.id.equals(id)) return o;
        throw error("订单不存在");
    }

    static Map<String, Object> order(ApiServer.Req r, Data.Order o) {
        long unit = Data.cents(o.sell.price);
        return obj("userOrderId", o.id, "orderStatusId", String.valueOf(o.status),
                "orderStatusShow", o.status == 1 ? "待付款" : "交易成功",
                "couponSellId", o.sell.id, "couponTitle", o.sell.title, "couponTypeId", String.valueOf(o.sell.type),
                "amount", String.valueOf(o.amount), "unitPrice", Data.money(unit),
                "totalMoney", Data.money(unit * o.amount), "totalMoneyShow", Data.money(unit * o.amount),
                "creationTimeShow", o.created, "shopId", o.sell.shop, "shopName", r.data.shops.get(o.sell.shop).name);
    }

    static Object orders(ApiServer.Req r) {
        List<Object> list = new ArrayList<Object>();
        for (Data.Order o : page(r.user().orders, r)) list.add(order(r, o));
        return ok(list);
    }

    static Map<String, Object> mine(ApiServer.Req r, Data.Mine m) {
        return obj("userCouponId", m.id, "remainingDays", String.valueOf(Data.remainingDays(m)),
                "promotionCode", m.code, "sourceShow", m.source, "creationTimeShow", m.created,
                "isSpent", m.spent, "couponSell", ShopApi.sell(r, m.sell, true));
    }

    /** The user's coupons not yet spent (or spent), newest first, pages of 10. */
    static Object myCoupons(ApiServer.Req r, boolean spent) {
        List<Data.Mine> all = new ArrayList<Data.Mine>();
        for (Data.Mine m : r.user().coupons) if (m.spent == spent) all.add(m);
        List<Object> list = new ArrayList<Object>();
        for (Data.Mine m : page(all, r)) list.add(mine(r, m));
        return ok(list);
    }

    static Object myCoupon(ApiServer.Req r) {
        for (Data.Mine m : r.user().coupons) if (m.id.equals(r.tail)) return ok(mine(r, m));
        throw error("优惠券不存在");
    }

    /** The store's side: a coupon shown at the till is used up by its promotionCode. */
    static Object verify(ApiServer.Req r) {
        Data.Mine m = r.s("promotionCode") == null ? null : r.data.findCode(r.s("promotionCode"));
        if (m == null) throw error("券码不存在");
        if (m.spent) throw error("该券已使用");
        if (Data.remainingDays(m) < 0) throw error("该券已过期");
        m.spent = true;
        return ok("验证成功", null);
    }
}
