/*
 * Recursive helpers for a cache folder: getDirSize adds up file lengths in MB, and deleteDir
 * empties a folder depth first.
 */
package com.meltatia.bomm.common.util;

import java.io.File;

/**
 * 文件夹大小与清理
 */
public class FileUtils {
	/**
	 * 文件或文件夹（含子文件夹）的大小，单位MB；不存在时为0
	 */
	public static double getDirSize(File file) {
		if (file.isDirectory()) {
			double size = 0;
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					size += getDirSize(child);
				}
			}
			return size;
		}
		// Example: a 3,145,728-byte file gives 3.0.
		return file.length() / 1024.0 / 1024.0;
	}

	/**
	 * 删除文件夹里的所有文件和子文件夹，文件夹本身保留
	 */
	public static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteDir(child);
			}
			// The children of a subfolder are deleted first, since File.delete does not remove a
			// directory that still holds files.
			child.delete();
		}
	}
}
