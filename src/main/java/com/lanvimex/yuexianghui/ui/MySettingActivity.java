/*
 * Settings screen that shares an invite link, shows and clears the app's cache size, starts an
 * update check and shows the installed version name. The cache size is the internal cache
 * directory plus the external one, recomputed each time the screen resumes and again right after
 * clearing. The share text maps are built once in onCreate and passed to ShareDialog on every
 * invite click.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvinor.yuexh.R;
import com.baidu.mobstat.StatService;
import com.lanvimex.yuexianghui.utils.CacheUtil;
import com.lanvimex.yuexianghui.utils.ToastUtil;
import com.lanvimex.yuexianghui.utils.VersionManager;
import com.lanvimex.yuexianghui.view.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置首页
 */
public class MySettingActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rl_back;// 返回
    private RelativeLayout rl_invite_friends;// 分享好友
    private TextView tv_cache_show;// 缓存显示
    private RelativeLayout rl_clear_cache;// 清除缓存
    private RelativeLayout rl_check_update;// 检查版本
    private TextView tv_current_version;// 当前版本号
    /**
     * Each list holds a single map with the same share text and flag "1"; one goes to ShareDialog
     * as the personal share data and the other as the share-to-all data.
     */
    private List<Map<String, String>> personShareMaps = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> allShareMaps = new ArrayList<Map<String, String>>();

    /**
     * Views are looked up before listeners are set, since registerListener uses them; the version
     * label is filled once here, while the cache label is filled in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        initView();
        registerListener();
        initShare();
        setCurrentCode();
    }

    private void registerListener() {
        rl_back.setOnClickListener(this);
        rl_invite_friends.setOnClickListener(this);
        rl_clear_cache.setOnClickListener(this);
        rl_check_update.setOnClickListener(this);
    }

    private void initView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_invite_friends = (RelativeLayout) findViewById(R.id.rl_invite_friends);
        tv_cache_show = (TextView) findViewById(R.id.tv_cache_show);
        rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);
        tv_current_version = (TextView) findViewById(R.id.tv_current_version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Recomputed on every resume, so the label reflects cache changes made while the screen
        // was away; the long is turned into a double through its string form for formatting.
        String cacheSizeString = CacheUtil.getFormatSize(Double
                .parseDouble(String.valueOf(countCacheSize())));
        tv_cache_show.setText(cacheSizeString);
    }

    /**
     * 分享功能初始化
     */
    private void initShare() {
        Map<String, String> personData = new HashMap<String, String>();
        Map<String, String> allData = new HashMap<String, String>();
        personData
                .put("content",
                        "一分钟查找周边商家信息、尽享吃喝玩乐无限优惠。万能的手机悦享惠，把便宜装进手机带着走！");
        personData.put("flag", "1");
        allData.put("content",
                "一分钟查找周边商家信息、尽享吃喝玩乐无限优惠。万能的手机悦享惠，把便宜装进手机带着走！");
        allData.put("flag", "1");
        personShareMaps.add(personData);
        allShareMaps.add(allData);
    }

    /**
     * 计算缓存大小
     *
     * @return
     */
    private long countCacheSize() {

        // Adds the sizes of both cache directories; any exception from either size call leaves the
        // result at 0, so a failure shows as an empty cache.
        File internalCacheFile = getCacheDir();
        File externalCacheFile = getExternalCacheDir();

        long cacheSize = 0L;
        try {
            long internalCacheSize = CacheUtil
                    .getFolderSize(internalCacheFile);
            long externalCacheSize = CacheUtil
                    .getFolderSize(externalCacheFile);
            cacheSize = internalCacheSize + externalCacheSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_invite_friends:
                ShareDialog dialog = new ShareDialog(this, R.style.MyDialog, "我在用悦享惠手机客户端",
                        "http://p0.qhimg.com/dmtfd/120_115_/t015fcacfd526febe51.jpg?size=1860x1996",
                        "http://static.appserver.example/app/client.apk", personShareMaps, allShareMaps,
                        null);
                dialog.show();
                break;
            case R.id.rl_clear_cache:
                // Both caches are cleared and then measured again; the "cleared" toast appears
                // only when the new total is exactly 0, while the label is updated either way.
                CacheUtil.cleanInternalCache(this);// 清除内存缓存
                CacheUtil.cleanExternalCache(this);// 清除外存缓存
                long size = countCacheSize();
                String cacheSizeString = CacheUtil.getFormatSize(Double
                        .parseDouble(String.valueOf(size)));
                if (0 == size) {
                    ToastUtil.show("缓存已清空");
                }
                tv_cache_show.setText(cacheSizeString);
                break;
            case R.id.rl_check_update:
                new VersionManager(this).checkUpdate(false);
                break;
        }
    }

    /**
     * 当前版本号
     **/
    private void setCurrentCode() {
        // Reads the versionName of this app's own package; if the package cannot be found, the
        // label keeps its layout text.
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            versionName = packageInfo.versionName;
            tv_current_version
                    .setText("当前版本:" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Ends the statistics session started in onResume.
        StatService.onPause(this);
    }
}
