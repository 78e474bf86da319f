/*
 * Reads the app's distribution channel and falls back to a fixed default. The current path uses
 * the Walle channel reader, while two deprecated paths scan the APK for a META-INF/CHANNEL_ entry
 * or read the UMENG_CHANNEL manifest meta-data.
 */
package com.bratarel.loginlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.meituan.android.walle.WalleChannelReader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道号工具
 * {@link com.meituan.android.walle.WalleChannelReader}
 */
public class ChannelUtil {

	private static final String DEFAULT_CHANNEL = "LianLian.Android";//渠道默认值

	/**
	 * 获取渠道号
	 * <ol>
	 *     <li>美团android渠道包</li>
	 * </ol>
	 * 默认值为"LianLian.Android"
	 *
	 * @param context :
	 * @return : 渠道号或渠道默认值
	 */
	public static String getChannel(Context context) {
		return WalleChannelReader.getChannel(context.getApplicationContext(), DEFAULT_CHANNEL);
	}

	/**
	 * 获取渠道号
	 * META-INF/CHANNEL_{channel}
	 * <br/>
	 * 例如{channel}为"test"时，渠道号为 test
	 *
	 * @param context :
	 * @return : 渠道号或渠道默认值
	 */
	@Deprecated
	public static String getChannelFromMetaInf(Context context) {
		// Stays empty when no entry matches or the APK can't be read, which leads to the default
		// below.
		String channel = "";
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// Only the first matching entry is used.
				if (entryName.startsWith("META-INF/CHANNEL_")) {
					channel = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String[] split = channel.split("_");
		// Keeps everything after the first underscore. META-INF/CHANNEL_test splits into
		// META-INF/CHANNEL and test, so substring(17) gives test, and META-INF/CHANNEL_a_b gives
		// a_b. An empty name splits into one part and yields the default.
		return (split != null && split.length >= 2) ? channel.substring(split[0].length() + 1) : DEFAULT_CHANNEL;
	}

	/**
	 * 从Manifest的meta-data读取渠道号
	 */
	@Deprecated
	public static String getChannelFromManifest() {
		return DeviceUtil.getStringFromMetaData("UMENG_CHANNEL");
	}

}
