/*
 * Stand-in for com.individual.common.utils.FileUtil, an outside library that no registry
 * serves; written for this project from its callers, with only the members they call.
 */
package com.individual.common.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class FileUtil {

	/** The lines of a UTF-8 text file, or null when it cannot be read. */
	public static List<String> getFileRows(String path) {
		try {
			return Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
