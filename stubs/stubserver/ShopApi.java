/*
 * Maps each app path to a handler. Each handler reads its parameters from the request, looks up
 * stores, coupon sells and comments in the shared in-memory Data, and returns nested maps built
 * with obj, which ApiServer turns into JSON. Store lists are filtered by city, category, district
 * and keyword, then optionally sorted by distance or score, and cut to pages of 10. Only publish
 * changes state, adding the new comment at the front of the store's list, so later comment lists
 * show it first.
 */
package stubserver;

import static stubserver.ApiServer.error;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Stand-in backend: stores, categories, districts, coupon sells, photos, goods, comments. */
class ShopApi {

    static void register(ApiServer s) {
        s.on("shop/list", r -> ok(stores(r, select(r, false))));
        s.on("shop/shops-sell-list", r -> ok(stores(r, select(r, true))));
        s.on("infrastructure/shop-category-tag/all-subs", ShopApi::categories);
        s.on("infrastructure/district/city", ShopApi::districts);
        s.onId("shop/", r -> ok(store(r, shop(r, r.tail), true)));
        s.onId("shop/branch-shops/", ShopApi::branches);
        s.on("shop/photo/list", ShopApi::photos);
        s.on("shop/product/list", ShopApi::products);
        s.on("shop/user-comment/list", ShopApi::comments);
        s.on("shop/user-comment/publish", ShopApi::publish);
        s.onId("coupon/sell/", ShopApi::sell);
        s.onRaw("/surroundingforwap/getsurroundingbusinessinfoes.action", ShopApi::nearby);
    }

    static Data.Shop shop(ApiServer.Req r, String id) {
        Data.Shop s = id == null ? null : r.data.shops.get(id);
        if (s == null) throw error("店铺不存在");
        return s;
    }

    /** Stores of the city matching the filters, sorted, one page of 10. */
    static List<Data.Shop> select(ApiServer.Req r, boolean selling) {
        String city = Data.city(r.s("city"));
        String main = r.s("shopCategoryTagId"), sub = r.s("shopCategorySubTagId");
        String district = r.s("districtId"), kw = r.s("keyWords");
        List<Data.Shop> list = new ArrayList<Data.Shop>();
        for (Data.Shop s : r.data.shops.values()) {
            if (city != null && !city.equals(Data.city(s.city))) continue;
            if (selling && s.sells.isEmpty()) continue;
            if (sub != null ? !s.tags.contains(sub) : main != null && !inMain(r.data, s, main)) continue;
            if (district != null && !district.equals(s.d)) continue;
            if (kw != null && !matches(r.data, s, kw.toLowerCase())) continue;
            list.add(s);
        }
        final Data d = r.data;
        if ("1".equals(r.s("sortTypeId"))) {
            nearest(list, r.d("currentLatitude"), r.d("currentLongitude"));
        } else if ("2".equals(r.s("sortTypeId"))) {
            Collections.sort(list, new Comparator<Data.Shop>() {
                public int compare(Data.Shop a, Data.Shop b) {
                    return Double.compare(d.score(b), d.score(a));
                }
            });
        }
        return page(list, r);
    }

    /** The brand's stores, nearest first from the given point. */
    static Object branches(ApiServer.Req r) {
        List<Data.Shop> list = r.data.branches(shop(r, r.tail));
        nearest(list, r.d("currentLatitude"), r.d("currentLongitude"));
        return ok(stores(r, list));
    }

    /** Sorts nearest first when the point is known. */
    static void nearest(List<Data.Shop> list, final Double lat, final Double lng) {
        if (lat == null || lng == null) return;
        Collections.sort(list, new Comparator<Data.Shop>() {
            public int compare(Data.Shop a, Data.Shop b) {
                return Double.compare(meters(lat, lng, a), meters(lat, lng, b));
            }
        });
    }

    static boolean inMain(Data d, Data.Shop s, String main) {
        for (String t : s.tags) if (main.equals(d.subToMain.get(t))) return true;
        return false;
    }

    /** A keyword matches the store's name, its coupon titles and its category names. */
    static boolean matches(Data d, Data.Shop s, String kw) {
        List<String> words = new ArrayList<String>();
        words.add(s.name);
        for (Data.Sell c : s.sells) words.add(c.title);
        for (String t : s.tags) {
            words.add(d.tagNames.get(t));
            words.add(d.tagNames.get(d.subToMain.get(t)));
        }
        for (String w : words) if (w.toLowerCase().contains(kw)) return true;
        return false;
    }

    /** Great-circle distance in metres from the point to the store. */
    static double meters(double lat, double lng, Data.Shop s) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(s.lat);
        double dp = p2 - p1, dl = Math.toRadians(s.lng - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distanceShow(double m) {
        return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
    }

    static List<Object> stores(ApiServer.Req r, List<Data.Shop> shops) {
        List<Object> list = new ArrayList<Object>();
        for (Data.Shop s : shops) list.add(store(r, s, false));
        return list;
    }

    static int[] photoCounts(Data.Shop s) {
        return s.ph != null ? s.ph : new int[]{2, 1};
    }

    /**
     * A store as the lists read it (Store), or with detail as the store page reads it
     * (StoreDetail: fristShopPhoto an object, comments, coupons without their stores).
     */
    static Map<String, Object> store(ApiServer.Req r, Data.Shop s, boolean detail) {
        Data d = r.data;
        Double lat = r.d("currentLatitude"), lng = r.d("currentLongitude");
        Double m = lat != null && lng != null ? meters(lat, lng, s) : null;
        List<Object> tags = new ArrayList<Object>();
        StringBuilder desc = new StringBuilder();
        for (String t : s.tags) {
            String main = d.subToMain.get(t);
            tags.add(obj("shopCategorySubTagId", t, "name", d.tagNames.get(t), "shopCategoryTag",
                    detail ? null : obj("shopCategoryTagId", main, "name", d.tagNames.get(main))));
            desc.append(desc.length() > 0 ? "、" : "").append(d.tagNames.get(t));
        }
        int photos = 0, first = -1;
        int[] ph = photoCounts(s);
        for (int i = 0; i < ph.length; i++) {
            photos += ph[i];
            if (first < 0 && ph[i] > 0) first = i;
        }
        String photo = first < 0 ? null : r.img("photo-" + s.id + "-" + (first + 1) + "-1");
        List<Object> sells = new ArrayList<Object>();
        for (Data.Sell c : s.sells) sells.add(sell(r, c, false));
        String district = null;
        for (String[] x : d.seed.districts.get(s.city)) if (x[0].equals(s.d)) district = x[1];
        Map<String, Object> o = obj("shopId", s.id, "logo", r.img("logo-" + s.id), "name", s.name,
                "description", desc.toString(), "phone", s.tel, "score", d.score(s), "city", s.city,
                "baiduLatitude", String.valueOf(s.lat), "baiduLongitude", String.valueOf(s.lng),
                "shopStatus", "1", "shopStatusShow", "营业中",
                "district", detail ? null : obj("districtId", s.d, "name", district, "city", s.city),
                "branchesNumber", s.brand == null ? 0 : d.branches(s).size(),
                "shopPhotosNumber", String.valueOf(photos),
                "isOpenOrderFun", false, "isOpenReserveFun", false, "isOpenCheckOutFun", false, "isOpenDeliveryFun", false,
                "commentCount", s.cm.size(), "isDelete", false,
                "fristShopPhoto", detail && photo != null ? obj("shopPhotoId", s.id + "-" + (first + 1) + "-1", "photoImage", photo) : photo,
                "address", s.addr, "couponSells", sells, "categorySubTags", tags, "shopProducts", productList(r, s, -1),
                "distance", m == null ? null : String.valueOf(Math.round(m)), "distanceShow", m == null ? "" : distanceShow(m));
        if (detail) o.put("comments", commentList(s.cm));
        return o;
    }

    /** A coupon sell (CouponSell); withShops adds the coupon's store as the detail reads it. */
    static Map<String, Object> sell(ApiServer.Req r, Data.Sell c, boolean withShops) {
        Map<String, String> text = r.data.seed.couponText;
        List<Object> shops = null;
        if (withShops) {
            shops = new ArrayList<Object>();
            shops.add(store(r, r.data.shops.get(c.shop), false));
        }
        String[] types = {"代金券", "折扣券", "套餐券", "体验券"};
        return obj("couponSellId", c.id, "price", c.price, "priceShow", Data.show(c.price),
                "salesAmount", c.sold, "surplusAmount", c.left,
                "coupon", obj("couponId", c.id, "title", c.title, "worth", c.worth, "worthShow", Data.show(c.worth),
                        "couponTypeId", c.type, "couponTypeShow", types[(c.type + 3) % 4], "validDay", c.days,
                        "purpose", c.purpose, "notification", text.get("notice"), "buyInstruction", text.get("rule"),
                        "shops", shops));
    }

    static Object sell(ApiServer.Req r) {
        Data.Sell c = r.tail == null ? null : r.data.sells.get(r.tail);
        if (c == null) throw error("优惠券不存在");
        return ok(sell(r, c, true));
    }

    static List<Object> productList(ApiServer.Req r, Data.Shop s, int tag) {
        List<Object> list = new ArrayList<Object>();
        if (s.products == null) return list;
        for (int k = 0; k < s.products.size(); k++) {
            Data.Product p = s.products.get(k);
            if (tag >= 0 && p.t != tag) continue;
            list.add(obj("shopProductId", s.id + "-" + (k + 1), "productName", p.n,
                    "originalPrice", p.o, "discountPrice", p.p,
                    "originalPriceShow", Data.show(p.o), "discountPriceShow", Data.show(p.p), "productUnit", p.u,
                    "productImage", r.img("prod-" + s.id + "-" + (k + 1)), "description", s.ptags.get(p.t) + "：" + p.n));
        }
        return list;
    }

    static Object products(ApiServer.Req r) {
        Data.Shop s = shop(r, r.s("shopId"));
        List<Object> list = new ArrayList<Object>();
        if (s.ptags != null) {
            for (int i = 0; i < s.ptags.size(); i++) {
                // A category without products comes without a list, as the app's "暂无分类产品" check expects.
                List<Object> products = productList(r, s, i);
                list.add(obj("shopProductTagId", s.id + "-t" + (i + 1), "name", s.ptags.get(i),
                        "shopProducts", products.isEmpty() ? null : products));
            }
        }
        return ok(list);
    }

    static Object photos(ApiServer.Req r) {
        Data.Shop s = shop(r, r.s("shopId"));
        List<Object> list = new ArrayList<Object>();
        int[] ph = photoCounts(s);
        for (int i = 0; i < ph.length; i++) {
            if (ph[i] == 0) continue;
            String name = r.data.seed.photoTags.get(i);
            List<Object> photos = new ArrayList<Object>();
            for (int k = 1; k <= ph[i]; k++) {
                String id = s.id + "-" + (i + 1) + "-" + k;
                photos.add(obj("shopPhotoId", id, "photoName", name + k, "photoImage", r.img("photo-" + id)));
            }
            list.add(obj("shopPhotoTagId", String.valueOf(i + 1), "name", name, "sortIndex", i + 1,
                    "shopId", s.id, "shopPhotos", photos));
        }
        return ok(list);
    }

    static List<Object> commentList(List<Data.Comment> cm) {
        List<Object> list = new ArrayList<Object>();
        for (Data.Comment c : cm) {
            list.add(obj("user", obj("nickname", c.nickname, "mobileNumber", c.mobile),
                    "creationTime", c.time, "totalScore", c.s, "content", c.c));
        }
        return list;
    }

    /** Comments newest first; pages of 10 when pageIndex is given, else all. */
    static Object comments(ApiServer.Req r) {
        Data.Shop s = shop(r, r.s("shopId"));
        return ok(commentList(r.s("pageIndex") == null ? s.cm : page(s.cm, r)));
    }

    static Object publish(ApiServer.Req r) {
        Data.User u = r.user();
        Data.Shop s = shop(r, r.s("shopId"));
        int score = r.i("totalScore", -1);
        if (r.s("content") == null) throw error("评论内容不能为空");
        if (score < 0 || score > 5) throw error("请为商家评分");
        Data.Comment c = new Data.Comment();
        c.s = score;
        c.c = r.s("content");
        c.mobile = u.mobile;
        c.nickname = u.nickname;
        c.time = Data.now().substring(0, 16);
        s.cm.add(0, c);
        return ok("评论成功", null);
    }

    static Object categories(ApiServer.Req r) {
        List<Object> list = new ArrayList<Object>();
        int i = 0;
        for (Data.Cat c : r.data.seed.categories) {
            List<Object> subs = new ArrayList<Object>();
            int k = 0;
            for (String[] sub : c.subs) {
                subs.add(obj("shopCategorySubTagId", sub[0], "name", sub[1], "sortIndex", String.valueOf(++k)));
            }
            list.add(obj("shopCategoryTagId", c.id, "name", c.name, "sortIndex", String.valueOf(++i), "categorySubTags", subs));
        }
        return ok(list);
    }

    static Object districts(ApiServer.Req r) {
        List<Object> list = new ArrayList<Object>();
        String city = Data.city(r.s("city"));
        for (Map.Entry<String, List<String[]>> e : r.data.seed.districts.entrySet()) {
            if (!Data.city(e.getKey()).equals(city)) continue;
            int i = 0;
            for (String[] x : e.getValue()) {
                list.add(obj("districtId", x[0], "city", e.getKey(), "name", x[1], "sortIndex", String.valueOf(++i)));
            }
        }
        return ok(list);
    }

    /** The nearby map's request: the `count` nearest stores after since_id, in its own shape. */
    static Object nearby(ApiServer.Req r) {
        final Double lat = r.d("mobileLatitude"), lng = r.d("mobileLongitude");
        List<Data.Shop> all = new ArrayList<Data.Shop>(r.data.shops.values());
        nearest(all, lat, lng);
        int from = Math.min(all.size(), Math.max(0, r.i("since_id", 0)));
        int count = Math.max(0, r.i("count", 15));
        List<Object> list = new ArrayList<Object>();
        for (Data.Shop s : all.subList(from, Math.min(all.size(), from + count))) {
            list.add(obj("businesstypesname", r.data.tagNames.get(s.tags.get(0)), "commentCount", String.valueOf(s.cm.size()),
                    "distance", lat == null || lng == null ? "" : String.valueOf(Math.round(meters(lat, lng, s))),
                    "id", s.id, "imageUrl", r.img("logo-" + s.id), "name", s.name, "remark", s.addr,
                    "score", String.valueOf(r.data.score(s))));
        }
        List<Object> result = new ArrayList<Object>();
        result.add(obj("bussinessinfoSummaries", list));
        return obj("result", result);
    }
}
