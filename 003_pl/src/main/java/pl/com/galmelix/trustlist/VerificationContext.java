/*
 * Holds a name, value, text and source record per instance, plus one static state shared by all
 * callers, which verifySignature reads to decide whether to bump a guard.
 */
package pl.com.galmelix.trustlist;

import pl.com.galmelix.tsl.LargeRecord;

public class VerificationContext {

	public VerificationContext() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public LargeRecord getSource() {
		return source;
	}

	public void setSource(LargeRecord source) {
		this.source = source;
	}

	public static void setState(int state) {
		VerificationContext.state = state;
	}

	public static int getState() {
		return state;
	}

	public static int computeCode() {
		return getState() != 0 ? 0 : 29;
	}
	private String name;
	private String value;
	private String text;
	private LargeRecord source;
	private static int state;

	static {
		// When this runs, state still holds its default 0, so computeCode gives 29 and setState(5)
		// is skipped; state changes only through setState.
		int k = computeCode();
		if(k == 0) {
			setState(5);
		}
	}
}
