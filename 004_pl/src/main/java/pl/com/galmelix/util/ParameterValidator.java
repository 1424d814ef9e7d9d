package pl.com.galmelix.util;

/** Argument checks: each throws IllegalArgumentException naming the parameter. */
public final class ParameterValidator {

	private ParameterValidator() {
	}

	public static void assertNotNull(String name, Object value) {
		if (value == null)
			throw new IllegalArgumentException(name + " is null");
	}

	public static void assertNotEmpty(String name, String value) {
		// Null counts as empty, so a null value also throws here.
		if (value == null || value.length() == 0)
			throw new IllegalArgumentException(name + " is empty");
	}

	public static void assertRange(String name, long value, long min, long max) {
		// Both bounds are inclusive: with range [1, 5], the value 5 passes and 6 throws.
		if (value < min || value > max)
			throw new IllegalArgumentException(name + " = " + value + " is out of range [" + min + ", " + max + "]");
	}
}
