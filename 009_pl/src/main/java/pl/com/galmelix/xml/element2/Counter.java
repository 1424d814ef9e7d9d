package pl.com.galmelix.xml.element2;

/**
 * The switches that the package's writers and readers test (in no part; written from its callers):
 * each at the ordinary path, every child read and written. Also the base of
 * {@code xml.model.element.AbstractRequest}.
 */
public class Counter {

	/** Not 0: every child is read (0 looks at the first child only). */
	public static int parseMode() {
		// These return constants, so each tested branch is fixed. Changing one changes every
		// reader or writer that tests it.
		return 1;
	}

	/** 0: every part is written (other values leave the start tag's rest and the body out). */
	public static int serializeMode() {
		return 0;
	}

	/** 0: the attributes and the content are read and written. */
	public static int value() {
		return 0;
	}

	/** 0: the optional parts (the header, the URI attribute) are written and read. */
	public static int skipFlag() {
		return 0;
	}

}
