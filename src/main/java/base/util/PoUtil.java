package base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers for the files of the platform's resources. A file the platform stores encrypted begins
 * with the platform's signature 1432769911, little-endian, the one its RFS packets carry.
 */
public class PoUtil {

	private static final byte[] ENCRYPT_SIGNATURE = { 0x77, 0x55, 0x66, 0x55 };

	/** The comma-joined paths of the encrypted files among the files and in the folders given. */
	public String getIsRichECloudEncryFile(File[] files) {
		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			collectEncrypted(file, paths);
		}
		StringBuilder joined = new StringBuilder();
		for (String path : paths) {
			joined.append(joined.length() > 0 ? "," : "").append(path);
		}
		return joined.toString();
	}

	private void collectEncrypted(File file, List<String> paths) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				collectEncrypted(child, paths);
			}
			return;
		}
		byte[] head = new byte[ENCRYPT_SIGNATURE.length];
		try (InputStream in = new FileInputStream(file)) {
			if (in.read(head) == head.length && Arrays.equals(head, ENCRYPT_SIGNATURE)) {
				paths.add(file.getPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zips the existing files and folders into zip, each under its own name; a file whose
	 * "folder/name" is a key of pathMap is taken from the decrypted copy the key names.
	 */
	public void ZipFiles(File zip, String name, Map<String, String> pathMap, File[] files) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File file : files) {
				if (file != null && file.exists()) {
					addEntry(out, file, file.getName(), pathMap);
				}
			}
		}
	}

	private void addEntry(ZipOutputStream out, File file, String entryName, Map<String, String> pathMap)
			throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(entryName + "/"));
			out.closeEntry();
			for (File child : file.listFiles()) {
				addEntry(out, child, entryName + "/" + child.getName(), pathMap);
			}
			return;
		}
		String key = file.getParentFile().getName() + "/" + file.getName();
		File source = pathMap != null && pathMap.containsKey(key) ? new File(pathMap.get(key)) : file;
		out.putNextEntry(new ZipEntry(entryName));
		try (InputStream in = new FileInputStream(source)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
		out.closeEntry();
	}
}
