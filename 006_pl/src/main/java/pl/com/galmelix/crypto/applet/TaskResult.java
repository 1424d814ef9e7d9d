package pl.com.galmelix.crypto.applet;

import java.util.HashMap;

/**
 * The state of a task the page asked about, as the SDK library reports it (name to value).
 */
public class TaskResult {

	private final HashMap<String, String> values;

	public TaskResult(HashMap<String, String> values) {
		this.values = values;
	}

	public String get(String name) {
		// A null map answers null for every name, the same as a missing name.
		return values == null ? null : values.get(name);
	}
}
