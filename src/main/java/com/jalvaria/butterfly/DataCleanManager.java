package com.jalvaria.butterfly;

import java.io.File;

public class DataCleanManager {

	/** Deletes a file, or a folder with everything in it. A missing file is ignored. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
