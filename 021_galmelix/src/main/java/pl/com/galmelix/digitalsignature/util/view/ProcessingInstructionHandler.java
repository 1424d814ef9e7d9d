/*
 * Collects a quoted value from a processing instruction while a document is parsed. A value is
 * captured only when the instruction's target matches the first decoded text, ignoring case, and
 * its data contains the second. The text between the first two double quotes of the data is
 * stored, and a later matching instruction overwrites it. The caller reads the result with
 * getQuotedValue after parsing.
 */
package pl.com.galmelix.digitalsignature.util.view;

import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

/**
 * Processing Instruction handler.
 */
class ProcessingInstructionHandler extends DefaultHandler {
	String quotedValue = null;

	final ValueEditorPanel owner;

	private static final String[] TEXTS;

	// decode the string table
	static {
		// Decodes the two match strings by XORing each char with a mask picked by index modulo 7
		// and combined with a fixed seed.
		String[] values = new String[2];
		int count = 0;
		String input = "";
		int inputLength = input.length();
		char partLength = 14;
		int position = -1;
		while (true) {
			position++;
			char[] chars = input.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 11;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 54;
					break;
				default:
					mask = 84;
				}
				chars[index] = (char) (chars[index] ^ (3 ^ mask));
				index++;
			} while (index < chars.length);
			values[count++] = new String(chars).intern();
			if ((position += partLength) < inputLength) {
				partLength = input.charAt(position);
				continue;
			}
			break;
		}
		TEXTS = values;
	}

	ProcessingInstructionHandler(ValueEditorPanel parent) { owner = parent; }

	/** Process instruction. */
	@Override
	public void processingInstruction(String target, String data) {
		BaseDialog[] holders = ValueEditorPanel.getHolders();
		// index is reused: first as a 1/0 target match flag, then as the position of the second
		// text, then as the position of the first quote.
		int index = target.equalsIgnoreCase(TEXTS[0]) ? 1 : 0;
		if (holders != null) {
			if (index == 0) return;
			index = data.indexOf(TEXTS[1]);
		}
		if (holders != null) {
			if (index == -1) return;
			index = data.indexOf('"');
		}
		if (index != -1) {
			// For data k="v1" more, the first quote is at 2, rest is v1" more, and the stored
			// value is v1.
			String rest = data.substring(index + 1);
			quotedValue = rest.substring(0, rest.indexOf('"'));
		}
	}

	/** Get the quoted value found in the instruction. */
	public String getQuotedValue() {
		return quotedValue;
	}

}
