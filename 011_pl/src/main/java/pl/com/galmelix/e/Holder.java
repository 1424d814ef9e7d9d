/*
 * Package-private carrier that pairs a fixed Delimiter with mutable key, value and label strings.
 */
package pl.com.galmelix.e;

class Holder {
	final Delimiter delimiter;
	String key, value;
	String label;
	Holder(Delimiter delimiter) {
		this.delimiter = delimiter;
	}
}
