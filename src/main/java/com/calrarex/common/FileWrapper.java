/*
 * Wraps a File so wrappers sort with directories ahead of files. Wrappers of the same kind sort by
 * case-sensitive name order.
 */
package com.calrarex.common;

import java.io.File;

public class FileWrapper implements Comparable {
	public File mfile;

	public FileWrapper(File file) {
		this.mfile = file;
	}

	@Override
	public int compareTo(Object o) {
		// This check runs only when assertions are enabled. Otherwise a wrong argument type fails
		// at the cast with ClassCastException.
		assert (o instanceof FileWrapper);

		FileWrapper fw = (FileWrapper) o;

		File other = fw.getFile();
		int ret = 0;
		// Each name branch applies the same kind rule first, so a directory "b" still sorts before
		// a file "a". The sign of the name comparison decides only when neither kind rule matches.
		if (this.mfile.getName().compareTo(other.getName()) > 0) {
			// 如果别人是文件，而我是文件夹，那么我排在别人前面
			if (this.mfile.isDirectory() && other.isFile()) {
				ret = -1;
			} else if (this.mfile.isFile() && other.isDirectory()) {
				// 如果别人是文件夹，而我是文件，那么我排在别人后面
				ret = 1;
			} else {
				// 否则按名称排序
				ret = 1;
			}
		} else if (this.mfile.getName().compareTo(other.getName()) < 0) {

			// 同上
			if (this.mfile.isDirectory() && other.isFile()) {
				ret = -1;
			} else if (this.mfile.isFile() && other.isDirectory()) {
				ret = 1;
			} else {
				ret = -1;
			}
		} else {
			if (this.mfile.isDirectory() && other.isFile()) {
				ret = -1;
			} else if (this.mfile.isFile() && other.isDirectory()) {
				ret = 1;
			} else {
				// Equal names where neither kind rule matches compare as 0.
				ret = 0;
			}
		}

		return ret;
	}

	public File getFile() {
		return mfile;
	}
}
