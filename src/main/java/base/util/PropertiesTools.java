package base.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads config.properties and the language file lang_&lt;langType&gt;.properties from the
 * classpath, both in UTF-8, each loaded once.
 */
public class PropertiesTools {

	private static final Map<String, Properties> loaded = new HashMap<String, Properties>();

	private static synchronized Properties load(String name) {
		Properties properties = loaded.get(name);
		if (properties == null) {
			properties = new Properties();
			try (InputStream in = PropertiesTools.class.getClassLoader().getResourceAsStream(name)) {
				if (in != null) {
					properties.load(new InputStreamReader(in, "UTF-8"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			loaded.put(name, properties);
		}
		return properties;
	}

	public static String getConfigProperties(String key) {
		return load("config.properties").getProperty(key);
	}

	public static String getLangProperties(String key, String langType) {
		return load("lang_" + langType + ".properties").getProperty(key);
	}

	/**
	 * The charset of a command's output on the named system: GBK on Windows, UTF-8 elsewhere.
	 */
	public static String codingBySystem(String osName) {
		if (osName != null && osName.toLowerCase().startsWith("win")) {
			return "GBK";
		}
		return "UTF-8";
	}
}
