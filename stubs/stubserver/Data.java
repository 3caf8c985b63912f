/*
 * Loads seed.json with Gson once, in the constructor, then indexes it: category and subcategory
 * ids to names, each subcategory to its main category, shops and coupon sales by id, and each sale
 * onto its shop's sells list, while seed comments get made-up mobile numbers and times. Users are
 * kept by mobile number and by token, and newToken drops a user's old token so only the newest one
 * resolves. Ids come from one counter starting above 100000, money is held in cents, and give
 * retries random 12-digit codes until no user holds the same one.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's backend: its data. The seed (seed.json beside this file) and the state
 * the server keeps in memory (users, codes, orders, coupons, messages, comments).
 */
class Data {

    // ---- seed shapes (field names = seed.json keys) ----
    static class Seed {
        double wallet;
        Version version;
        Map<String, List<String[]>> districts;
        List<Cat> categories;
        List<String> photoTags;
        Map<String, String> couponText;
        List<Shop> stores;
        List<Sell> coupons;
        List<Notice> notices;
    }

    static class Version {
        int versionCode;
        String versionName, file, upgradeDescription;
        int size;
    }

    static class Cat {
        String id, name;
        List<String[]> subs;
    }

    static class Shop {
        String id, name, city, d, tel, addr, brand;
        double lat, lng;
        List<String> tags;
        int[] ph;
        List<String> ptags;
        List<Product> products;
        List<Comment> cm;
        transient List<Sell> sells = new ArrayList<Sell>();
    }

    static class Product {
        int t;
        String n, u;
        double o, p;
    }

    static class Comment {
        int s;
        String c;
        transient String mobile, nickname, time;
    }

    static class Sell {
        String id, shop, title, purpose;
        int type, left, sold, days;
        double price, worth;
    }

    static class Notice {
        String time, title, content;
    }

    // ---- runtime state ----
    static class User {
        String id, mobile, nickname, password, payPassword, token, created;
        long wallet; // cents
        List<Msg> msgs = new ArrayList<Msg>();
        List<Address> addresses = new ArrayList<Address>();
        List<Mine> coupons = new ArrayList<Mine>();
        List<Order> orders = new ArrayList<Order>();
    }

    static class Msg {
        String id, title, content, time;
        boolean read;
    }

    static class Address {
        String id, consignee, mobile, region, detail;
        boolean isDefault;
    }

    /** A coupon a user holds. */
    static class Mine {
        String id, code, source, created;
        Sell sell;
        long time;
        boolean spent;
    }

    static class Order {
        String id, created;
        Sell sell;
        int amount;
        int status; // 1 pending, 4 paid
    }

    final Seed seed;
    final Map<String, Shop> shops = new LinkedHashMap<String, Shop>();
    final Map<String, Sell> sells = new LinkedHashMap<String, Sell>();
    final Map<String, String> subToMain = new HashMap<String, String>();
    final Map<String, String> tagNames = new HashMap<String, String>();
    final Map<String, User> users = new HashMap<String, User>();    // by mobile number
    final Map<String, User> tokens = new HashMap<String, User>();
    final Map<String, String> codes = new HashMap<String, String>(); // mobile -> SMS code
    final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    final Random random = new Random();
    private int seq = 100000;

    Data() {
        Reader in = new InputStreamReader(Data.class.getResourceAsStream("seed.json"), java.nio.charset.StandardCharsets.UTF_8);
        seed = new Gson().fromJson(in, Seed.class);
        for (Cat c : seed.categories) {
            tagNames.put(c.id, c.name);
            for (String[] s : c.subs) {
                subToMain.put(s[0], c.id);
                tagNames.put(s[0], s[1]);
            }
        }
        int n = 0;
        for (Shop s : seed.stores) {
            if (s.cm == null) s.cm = new ArrayList<Comment>();
            // seed comments: oldest last, made by seed users
            for (int i = 0; i < s.cm.size(); i++) {
                Comment c = s.cm.get(i);
                c.mobile = String.format("1390000%04d", ++n);
                c.time = String.format("2024-05-%02d 12:%02d", 28 - i * 3, n % 60);
            }
            shops.put(s.id, s);
        }
        for (Sell c : seed.coupons) {
            sells.put(c.id, c);
            shops.get(c.shop).sells.add(c);
        }
    }

    synchronized String nextId() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long cents(double yuan) {
        return Math.round(yuan * 100);
    }

    /** 12.5 -> "12.50" */
    static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    /** 12.5 -> "12.5", 20.0 -> "20" */
    static String show(double yuan) {
        String s = money(cents(yuan));
        return s.endsWith(".00") ? s.substring(0, s.length() - 3) : s.endsWith("0") ? s.substring(0, s.length() - 1) : s;
    }

    static String city(String name) {
        return name == null ? null : name.replace("市", "");
    }

    double score(Shop s) {
        if (s.cm.isEmpty()) return 0;
        double sum = 0;
        for (Comment c : s.cm) sum += c.s;
        return Math.round(sum * 10 / s.cm.size()) / 10.0;
    }

    List<Shop> branches(Shop s) {
        List<Shop> list = new ArrayList<Shop>();
        if (s.brand == null) {
            list.add(s);
            return list;
        }
        for (Shop b : shops.values()) if (s.brand.equals(b.brand)) list.add(b);
        return list;
    }

    User newUser(String mobile) {
        User u = new User();
        u.id = nextId();
        u.mobile = mobile;
        u.nickname = mobile;
        u.created = now();
        u.wallet = cents(seed.wallet);
        for (int i = seed.notices.size() - 1; i >= 0; i--) { // newest first
            Notice nt = seed.notices.get(i);
            Msg m = new Msg();
            m.id = nextId();
            m.title = nt.title;
            m.content = nt.content;
            m.time = nt.time;
            u.msgs.add(m);
        }
        users.put(mobile, u);
        return u;
    }

    String newToken(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        tokens.put(u.token, u);
        return u.token;
    }

    Mine give(User u, Sell s, String source) {
        Mine m = new Mine();
        m.id = nextId();
        m.sell = s;
        m.source = source;
        m.time = System.currentTimeMillis();
        m.created = now();
        String code;
        do {
            code = String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000));
        } while (findCode(code) != null);
        m.code = code;
        u.coupons.add(0, m);
        return m;
    }

    Mine findCode(String code) {
        for (User u : users.values()) for (Mine m : u.coupons) if (m.code.equals(code)) return m;
        return null;
    }

    /** Days left of the validity counted from when the user got it; negative once expired. */
    static int remainingDays(Mine m) {
        long days = (System.currentTimeMillis() - m.time) / 86400000L;
        return m.sell.days - (int) days;
    }
}
