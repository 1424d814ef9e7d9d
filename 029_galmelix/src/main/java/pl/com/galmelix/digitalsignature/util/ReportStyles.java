/*
 * Shared text styles for reports as static constants, three of them built from strings decoded by
 * xorDecode when the class loads.
 */
package pl.com.galmelix.digitalsignature.util;

import pl.com.galmelix.common.report.Style;
import pl.com.galmelix.common.report.TextFormat;

public class ReportStyles {

	/**
	 * Must stay above the styles: static fields initialize in source order, so moving this below
	 * them would make those constants read a null array.
	 */
	private static final String[] decodedStrings = new String[] {
		xorDecode("".toCharArray()),
		xorDecode("".toCharArray()),
		xorDecode("".toCharArray()),
	};
	
	private ReportStyles() {
	}
	
	public static final Style labelStyle = new Style(decodedStrings[2]);
	public static final TextFormat boldStyle = new TextFormat(true);
	public static final TextFormat plainStyle = new TextFormat(false, true);
	public static final TextFormat linkStyle = new TextFormat(decodedStrings[1], true, true);
	public static final TextFormat warningStyle = new TextFormat(decodedStrings[0], true, true); 

	
	// Reverses the XOR encoding of a stored string using a five-value key cycle
	private static String xorDecode(char[] chars) {
		// Same loop as in CertificateReportFormatter, but the key cycle is 125, 61, 65, 127, 1, so
		// index 6 uses 61.
		int length = chars.length;
		boolean jump = length > 1;
		int i = 0;
		while (true) {
			if (jump) {
				if (length <= i) {
					return new String(chars).intern();
				}
				jump = false;
			} else {
				char currentChar = chars[i];
				int key;
				switch (i % 5) {
				case 0:
					key = 125;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 1;
				}
				chars[i] = (char) (currentChar ^ key);
				i++;
				jump = true;
			}
		}
		
	}	
	
}
