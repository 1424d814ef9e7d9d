package pl.com.galmelix.crypto.common.utils;

import java.nio.charset.StandardCharsets;

/**
 * File name suffixes from a document's first bytes, for naming a task window's saved result.
 */
public final class FileNames {

	private FileNames() {
	}

	/** The suffix of the kind the leading bytes show (PDF, ZIP, XML), else {@code null}. */
	public static String suffixFor(byte[] head) {
		if (head == null)
			return null;
		String text = new String(head, StandardCharsets.ISO_8859_1).trim();
		if (text.startsWith("%PDF"))
			return ".pdf";
		if (text.startsWith("PK\u0003\u0004"))
			return ".zip";
		if (text.startsWith("<"))
			return ".xml";
		return null;
	}
}
