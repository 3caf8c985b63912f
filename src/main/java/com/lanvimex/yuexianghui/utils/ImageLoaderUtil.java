/*
 * Configures Universal Image Loader. initImageLoader sets up the global ImageLoader singleton from
 * the application context and must run before the loader displays images. getOptions lazily builds
 * one shared DisplayImageOptions and stores it on AppContext, so every caller reuses the same
 * object.
 */
package com.lanvimex.yuexianghui.utils;

import com.zenvinor.yuexh.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanvimex.yuexianghui.application.AppContext;

/**
 * 图片加载插件设置
 *
 */
public class ImageLoaderUtil {
	
	/**
	 * 公用图片加载设置
	 */
	public static DisplayImageOptions getOptions() {
		AppContext instance = AppContext.instance;
		// Built only on the first call; because the field sits on the application singleton, the
		// options live as long as the process.
		if (instance.options == null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_img_big)//设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.default_img_big)//设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.default_img_big)//设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(false)//设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
					.considerExifParams(true)// 设置要加载的图像是否应该被认为是“ExifInterface”参数（方向、 比） 
					.displayer(new RoundedBitmapDisplayer(5))  // 圆图
					.build();// 创建配置过得DisplayImageOption对象
					instance.options = options;
		}
		return instance.options;
	}
	
	/**
	 * 初始化图片加载器
	 */
	@SuppressWarnings("deprecation")
	public static void initImageLoader(){
		AppContext instance = AppContext.instance;
		// NORM_PRIORITY - 2 is 5 - 2 = 3, so loader threads run below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instance)
		.threadPriority(Thread.NORM_PRIORITY - 2)// 线程优先级
		.denyCacheImageMultipleSizesInMemory()//当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())//缓存文件名称命名规则
		.tasksProcessingOrder(QueueProcessingType.LIFO)//LIFO 设置图片队列的形式
		.writeDebugLogs() // 打印debug log
		.build();
		ImageLoader.getInstance().init(config);
	}
}
