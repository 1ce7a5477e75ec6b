package com.valmeto.cloud.service.pkgr.util;

import java.nio.file.Path;

public class FileUtil {

	/**
	 * Returns false when the sleep was interrupted (the interrupt flag is set again), true otherwise.
	 */
	public static boolean sleep(long millis) {
		try {
			Thread.sleep(millis);
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Places path under root as if root were the file system's root: "/a/b" and "a/b" both give
	 * root/a/b, and ".." never climbs above root.
	 */
	public static Path rootPathAt(Path root, Path path) {
		Path result = root;
		for (Path name : path) {
			String s = name.toString();
			if (s.equals("..")) {
				if (!result.equals(root)) {
					result = result.getParent();
				}
			} else if (!s.equals(".")) {
				result = result.resolve(s);
			}
		}
		return result;
	}
}
