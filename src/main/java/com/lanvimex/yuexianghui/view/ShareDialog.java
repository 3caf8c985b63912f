/*
 * Shows a dialog with five share targets and sends a titled web link through ShareSDK for
 * whichever target is tapped. On creation it inflates the layout, looks up the five text views,
 * checks the package manager for the client apps and registers itself as click listener on every
 * view. onClick routes by view id to one share method. That method either shows a toast when the
 * required client flag is false, or builds share params from the title, URL, icon URL and the
 * first map of one of the two content lists, shares, and dismisses the dialog.
 */
package com.lanvimex.yuexianghui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private String title = "";
	private String imgIconUrl = "";
	private String url = "";
	/**
	 * Every share method reads the "content" key of element 0, so a list used by a tapped target
	 * must hold at least one map or get(0) throws IndexOutOfBoundsException.
	 */
	private List<Map<String, String>> personShareMaps = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> allShareMaps = new ArrayList<Map<String, String>>();
	private TextView tv_share_wechat;
	private TextView tv_share_wechatmoments;
	private TextView tv_share_qq;
	private TextView tv_share_shortmessage;
	private TextView tv_share_qzone;

	/**
	 * This themed variant also keeps a bitmap; the other constructor leaves it null.
	 */
	public ShareDialog(Context context, int theme,
			String title, String imgIconUrl, String url,
			List<Map<String, String>> personShareMaps, List<Map<String, String>> allShareMaps,Bitmap bitmap) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.imgIconUrl = imgIconUrl;
		this.url = url;
		this.personShareMaps = personShareMaps;
		this.allShareMaps = allShareMaps;
		this.bitmap = bitmap;
	}

	public ShareDialog(Context context, String title, String imgIconUrl,
			String url, List<Map<String, String>> personShareMaps, List<Map<String, String>> allShareMaps) {
		super(context);
		this.context = context;
		this.title = title;
		this.imgIconUrl = imgIconUrl;
		this.url = url;
		this.personShareMaps = personShareMaps;
		this.allShareMaps = allShareMaps;
	}

	/**
	 * The WeChat and Qzone flags start true and are cleared only when a lookup fails, while the QQ
	 * flag starts false and is set only when a lookup succeeds.
	 */
	private boolean isExistWechat = true;
	private boolean isExistQzone = true;
	private boolean isExistQQ = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		// initView must run before registListener, since listeners go on the views it finds, and
		// the flags are settled before any click can arrive.
		initView();
		judgeViewShow();
		registListener();
	}

	private void judgeViewShow() {
		try {
			// getApplicationInfo throws NameNotFoundException when the package is not installed,
			// so each catch marks that client as absent.
			context.getPackageManager().getApplicationInfo("com.tencent.mm",0);
		} catch (PackageManager.NameNotFoundException e) {
			isExistWechat = false;
		}
		
		try {
			context.getPackageManager().getApplicationInfo("com.qzone", 0);
		} catch (PackageManager.NameNotFoundException e) {
			isExistQzone = false;
		}
		boolean isExistMQQ = true;
		boolean isExistMobileqq = true;
		try {
			context.getPackageManager().getApplicationInfo("com.tencent.mqq",0);
		} catch (PackageManager.NameNotFoundException e) {
			isExistMQQ = false;
		}
		try {
			context.getPackageManager().getApplicationInfo("com.tencent.mobileqq",0);
		} catch (PackageManager.NameNotFoundException e) {
			isExistMobileqq = false;
		}
		// Finding either of the two probed package names counts as QQ being installed.
		if (isExistMobileqq || isExistMQQ) {
			isExistQQ = true;
		}
	}
	
	private void registListener() {
		tv_share_wechat.setOnClickListener(this);
		tv_share_wechatmoments.setOnClickListener(this);
		tv_share_qq.setOnClickListener(this);
		tv_share_shortmessage.setOnClickListener(this);
		tv_share_qzone.setOnClickListener(this);
	}

	private void initView() {
		tv_share_wechat = (TextView) findViewById(R.id.tv_share_wechat);
		tv_share_wechatmoments = (TextView) findViewById(R.id.tv_share_wechatmoments);
		tv_share_qq = (TextView) findViewById(R.id.tv_share_qq);
		tv_share_shortmessage = (TextView) findViewById(R.id.tv_share_shortmessage);
		tv_share_qzone = (TextView)findViewById(R.id.tv_share_qzone);
	}
	
	
	public void shareToWechat() {
		// With the flag false, only a toast is shown and the dialog stays open.
		if (!isExistWechat) {
			ToastUtil.show("未安装微信客户端，请安装后分享");
		}else {
			 Platform.ShareParams  shareParams = new Platform.ShareParams();
		        shareParams.setShareType(Platform.SHARE_WEBPAGE);
		        shareParams.setTitle(title);
		        shareParams.setTitleUrl(url);
		        // The text comes from the person list, while the Moments and Qzone shares take it
		        // from the all list.
		        shareParams.setText(personShareMaps.get(0).get("content"));
		        shareParams.setImageUrl(imgIconUrl);
		        shareParams.setUrl(url);

			 Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
			 // Any authorization ShareSDK holds for the platform is removed before sharing; every
			 // share method repeats this step.
			 if (wechat.isValid()) {
				 wechat.removeAccount();
			 }
			 wechat.share(shareParams);
			 dismiss();
			 
		}
	}

	public void shareToWechatmoments() {
		if (!isExistWechat) {
			ToastUtil.show("未安装微信客户端，请安装后分享");
		}else {
			Platform.ShareParams  shareParams = new Platform.ShareParams();
			shareParams.setShareType(Platform.SHARE_WEBPAGE);
			// The all-list content serves as both title and text here, whereas the plain WeChat
			// share uses the dialog title.
			shareParams.setTitle(allShareMaps.get(0).get("content"));
			shareParams.setTitleUrl(url);
			
			shareParams.setText(allShareMaps.get(0).get("content"));
			shareParams.setImageUrl(imgIconUrl);
			shareParams.setUrl(url);
			Platform wechatMoments = ShareSDK.getPlatform(context, WechatMoments.NAME);
			if (wechatMoments.isValid()) {
				wechatMoments.removeAccount();
			}
			wechatMoments.share(shareParams);
			dismiss();
		}
	}

	public void shareToShortMessage() {
		  // There is no install check, so this runs on every tap.
		  Platform.ShareParams shareParams = new Platform.ShareParams();
          shareParams.setTitle(title);  
          shareParams.setTitleUrl(url); // 标题的超链接  
          // The URL is joined straight onto the content with no separator: content "Hi" and url
          // "u" give "Hiu".
          shareParams.setText(personShareMaps.get(0).get("content") + url);
          shareParams.setSiteUrl(url);
          Platform shortMessage = ShareSDK.getPlatform(context, ShortMessage.NAME);
          if (shortMessage.isValid()) {
        	  shortMessage.removeAccount();
          }
          shortMessage.share(shareParams);
          dismiss();
	}

	public void shateToQQ() {
		if (!isExistQQ) {
			ToastUtil.show("未安装QQ客户端，请安装后分享");
		}else {
		        // This uses the QQ platform's own ShareParams type instead of the generic Platform
		        // one.
		        QQ.ShareParams qqParams = new QQ.ShareParams();  
		        qqParams.setTitle(title);  
		        qqParams.setTitleUrl(url); // 标题的超链接  
		        qqParams.setText(personShareMaps.get(0).get("content"));  
		  		qqParams.setImageUrl(imgIconUrl);
		  		qqParams.setSiteUrl(url);

  		  Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
        if (qq.isValid()) {
        	qq.removeAccount();
        }
        qq.share(qqParams);
        dismiss();
		}
	}

	public void shareToQzone() {
		// This share is gated on the QQ client flag, the same check that shateToQQ makes.
		if (!isExistQQ) {
			ToastUtil.show("未安装QQ客户端，请安装后分享");
		}else {
	  			Platform.ShareParams sp = new Platform.ShareParams();
	  			sp.setTitle(title);  
	  			sp.setTitleUrl(url); // 标题的超链接  
	  			sp.setText(allShareMaps.get(0).get("content"));  
	  			sp.setImageUrl(imgIconUrl);
	  			sp.setSiteUrl(url);
	  			
	  			Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
	  	        if (qzone.isValid()) {
	  	        	qzone.removeAccount();
	  	        }
	  			qzone.share(sp);  		

			dismiss();
		}
	}

	private Bitmap bitmap = null;
	
	public void onClick(View v) {
		// Ids outside the five share views fall to default and do nothing.
		switch (v.getId()) {
		case R.id.tv_share_wechat:
			shareToWechat();
			break;
		case R.id.tv_share_wechatmoments:
			shareToWechatmoments();
			break;
		case R.id.tv_share_qq:
			shateToQQ();
			break;
		case R.id.tv_share_shortmessage:
			shareToShortMessage();
			break;
		case R.id.tv_share_qzone:
			shareToQzone();
			break;
		default:
			break;
		}
		
	}

}
