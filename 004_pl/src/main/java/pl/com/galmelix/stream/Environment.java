/*
 * A process-wide static holder of one string value, which other classes read to choose between
 * branches, plus a lookup of environment variables.
 */
package pl.com.galmelix.stream;

public class Environment {

	private static String value = null;

	static {

		if (Environment.getValue() != null) {

			value = "";
		}
	}

	private Environment() {
	}

	public static String getEnv(String propName) {
		try {
			// System.getenv returns null for an unset variable, and any exception here also yields
			// null, so callers handle a single null case.
			return System.getenv(propName);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setValue(String str) {
		value = str;
	}

	public static String getValue() {
		return value;
	}

}
