package com.fl.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last-modified time, newest first.
 */
public class FileModifiedTimeComparator implements Comparator<File> {

	@Override
	public int compare(File f1, File f2) {
		long t1 = f1.lastModified();
		long t2 = f2.lastModified();
		return t1 > t2 ? -1 : (t1 < t2 ? 1 : 0);
	}
}
