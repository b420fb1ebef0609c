package base.util;

import java.io.File;

public class FileUtil {

	/** Deletes a file, or a folder with everything in it. */
	public static void delDir(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delDir(child);
			}
		}
		file.delete();
	}

	/** Deletes a file, or a folder only when nothing is left in it: stored data stays on disk. */
	public static void delPublicFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
