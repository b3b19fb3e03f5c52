package com.midenia.cuid.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.midenia.cuid.security.MD5Util;

import java.util.Iterator;
import java.util.List;

public final class Util {

	/**
	 * 获取byte数组的md5摘要
	 * 
	 * @param bytes byte数组
	 * @param isAllLetterLower 十六进制摘要是否全小写字母表示
	 * @return 十六进制摘要
	 */
	public static String toMd5(byte[] bytes, boolean isAllLetterLower) {
		return MD5Util.toMd5(bytes, isAllLetterLower);
	}
	
	/**
	 * byte数组转化为十六进制字符串
	 * 
	 * @param bytes byte数组
	 * @param algorithm 算法
	 * @param isLetterLower 字母是否小写
	 * @return 十六进制数字字符串
	 */
	public static String toHexString(byte[] bytes, String algorithm, boolean isLetterLower) {
		return MD5Util.toHexString(bytes, algorithm, isLetterLower);
	}
	
	/**
	 * 判断当前进程除了指定服务外，是否还运行其他服务
	 * 
	 * @param context 上下文
	 * @param expectedServiceClassName 指定服务名全名
	 * @return true if exist other service
	 */
	public static boolean hasOtherServiceRuninMyPid(Context context, String expectedServiceClassName) {
		// Returns true as soon as any service in this process has a class name other than the
		// expected one.
		ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are checked, so one beyond that limit is missed.
		List<ActivityManager.RunningServiceInfo> lsOfServiceInfo = manager.getRunningServices(100);
		Iterator<ActivityManager.RunningServiceInfo> iterator = lsOfServiceInfo.iterator();
		int currentPid = android.os.Process.myPid();
		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo serviceInfo = iterator.next();
			if (serviceInfo.pid != currentPid) {
				continue;
			}
			if (TextUtils.equals(serviceInfo.service.getClassName(), expectedServiceClassName)) {
				continue;
			}
			return true;
		}
		return false;
	}
}
