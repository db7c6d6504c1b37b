/*
 * Storage helpers: the external storage root path, the recursive size of a folder in bytes, and
 * emptying a folder tree.
 */
package com.welvitor.grabredenvelope.util;

import android.os.Environment;

import com.welvitor.grabredenvelope.common.Common;

import java.io.File;

/**
 * 类说明：文件工具
 */
public class FileUtil {

	public static String getSDPath() {
		if (Common.isExistSDCard()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			size += files[i].isDirectory() ? getFolderSize(files[i]) : files[i].length();
		}
		return size;
	}

	// 删除文件夹下所有文件
	public static boolean delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			// A path that cannot be listed counts as success only when it does not exist.
			return !new File(path).exists();
		}
		boolean flag = true;
		for (File file : files) {
			// A subfolder is emptied first and then deleted like a file. Failures clear the flag
			// without stopping the loop, and the folder at path itself is kept.
			if (file.isDirectory()) {
				flag &= delAllFile(file.getPath());
			}
			flag &= file.delete();
		}
		return flag;
	}
}
