package base;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Test {

	/**
	 * Runs the disk command (the configured linuxDos followed by a folder, e.g. "df -h /data")
	 * and returns the folder's free and total space as "free/total", e.g. "20G/50G".
	 */
	public static String getDeskUsage(String command) throws Exception {
		Process process = Runtime.getRuntime().exec(command.trim().split("\\s+"));
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line;
		String last = null;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() > 0) {
				last = line;
			}
		}
		in.close();
		process.waitFor();
		if (last == null) {
			return "";
		}
		// The last line reads: file system, size, used, available, use%, mount point.
		String[] cols = last.trim().split("\\s+");
		return cols.length >= 4 ? cols[3] + "/" + cols[1] : last.trim();
	}
}
