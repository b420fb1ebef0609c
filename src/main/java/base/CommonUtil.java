package base;

import base.util.FileUtil;

import java.io.File;

public class CommonUtil {

	/** Deletes the file or the whole folder at the path. */
	public static void deleteFile(String path) {
		FileUtil.delDir(new File(path));
	}
}
