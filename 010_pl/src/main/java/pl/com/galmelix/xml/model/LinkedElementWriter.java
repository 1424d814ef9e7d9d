/*
 * Serializes a link node. It writes an opening line of path + strings[0], then the bytes of the
 * optional child writers, then a line of path + strings[1]. The node reader's output is included
 * only when Registry reports no elements, while the link writer's output is included whenever one
 * is set. The two strings are decoded once when the class loads, and END_TAG exposes the second of
 * them.
 */
package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.XmlElement;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element2.LinkElement2;
import pl.com.galmelix.xml.element2.SimpleNode;

public class LinkedElementWriter extends XmlNodeBase {

	/**
	 * Holds the same text as the line serialize writes last, taken from strings[1].
	 */
	public static final String END_TAG;
	protected LinkElement2 nodeReader = null;
	protected SimpleNode linkWriter = null;

	public byte[] serialize(String path, String enc, String nl) {
		XmlElement[] elements = Registry.getElements();
		XmlWriter writer = new XmlWriter(enc, nl);
		writer.writeIndented(path + strings[0]);
		// A non-null array from Registry suppresses nodeReader, even when the array is empty.
		if (elements == null && nodeReader != null) {
			writer.writeRawBytes(nodeReader.serialize(path, enc + "", nl));
		}
		if (linkWriter != null) {
			writer.writeRawBytes(linkWriter.encode(path, enc + "", nl));
		}
		writer.writeOpenTag(path + strings[1]);
		return writer.getOutput();

	}

	private static final String[] strings;
	// decodes the string table
	static {
		String[] aStrings = new String[2];
		int nStrIdx = 0;
		String strEncoded = "" + "";
		int nStrEncodedLen = strEncoded.length();
		char chStrLen = 12;
		int nEncPtr = -1;
		char[] chArr;
		int nChrIdx;
		int nChrKey;
		int nChrMask;

		// Uses the same chunked XOR scheme as other string tables, with its own key, its own seven
		// masks and a first chunk length of 12.
		while (true) {
			nChrKey = 0x29;
			nEncPtr++;
			chArr = strEncoded.substring(nEncPtr, nEncPtr + chStrLen).toCharArray();
			nChrIdx = 0;
			do {
				switch (nChrIdx % 7) {
				case 0:
					nChrMask = 'U';
					break;
				case 1:
					nChrMask = '\020';
					break;
				case 2:
					nChrMask = 'x';
					break;
				case 3:
					nChrMask = 'I';
					break;
				case 4:
					nChrMask = '5';
					break;
				case 5:
					nChrMask = '\033';
					break;
				default:
					nChrMask = 't';
					break;
				}
				chArr[nChrIdx] = (char) (chArr[nChrIdx] ^ (nChrKey ^ nChrMask));
				nChrIdx++;
			} while (nChrIdx < chArr.length);
			aStrings[nStrIdx++] = new String(chArr).intern();
			nEncPtr += chStrLen;
			if (nEncPtr >= nStrEncodedLen)
				break;
			chStrLen = strEncoded.charAt(nEncPtr);
		} // while
		strings = aStrings;
		// Assigned only after the table is complete, because it reads entry 1.
		END_TAG = strings[1];
	}

}
