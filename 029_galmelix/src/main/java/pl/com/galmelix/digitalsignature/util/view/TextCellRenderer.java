/*
 * Renders list items as styled text. Each item is a byte array turned into a String with the
 * platform charset. formatText splits the string into marked fragments and plain runs, and a
 * StyledTextBuilder joins them using styles from ArchiveView. The first getSize() calls show the
 * raw text. Any exception while formatting falls back to the raw text.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.common.StringUtils;
import pl.com.galmelix.common.text.StyledTextBuilder;

class TextCellRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = -2554761362523212356L;

	/**
	 * Built once by decode. Index 0 replaces spaces in plain runs, 1 is the prefix, 2 marks a
	 * fragment appended whole, 3 is the postfix and 4 separates a key from its value.
	 */
	private static final String[] labels = { decode(""), decode(""), decode(""), decode(""), decode("") };

	/**
	 * Never reset, and shared by every list this renderer draws.
	 */
	private int count = 0;

	private StyledTextBuilder builder = new StyledTextBuilder();

	final ArchiveView owner;

	/**
	 * Konstruktor
	 * 
	 * @param _parent
	 */
	public TextCellRenderer(ArchiveView _parent) {
		super();

		owner = _parent;
	}

	public Component getListCellRendererComponent(JList list, Object item, int index, boolean selected,
			boolean focused) {
		// With 10 items, calls 1 to 10 show raw text and call 11 onward is formatted.
		count++;

		String text = new String(
				(byte[]) item);

		setFont(ArchiveView.listFont());

		// the first getSize() calls show the text unformatted
		if (count <= list.getModel().getSize()) {
			setText(text);

			return this;
		}

		// Catches, among others, substring errors from fragments that do not match the expected
		// layout.
		try {
			setText(formatText(text));
		} catch (Exception e) {

			setText(text);
		}

		return this;
	}

	/**
	 * @param text
	 *            text
	 * @return _formatText
	 */
	private String formatText(String text) {
		// A new builder for each cell keeps earlier cells' text out of the result.
		builder = new StyledTextBuilder();

		while (text.length() > 0) {
			int startIndex = text.indexOf("");
			int endIndex = text.indexOf("");

			// With no opening marker, or a closing marker that is not after it, the rest of the
			// text is appended as plain and the loop ends.
			if (startIndex < 0 || endIndex <= startIndex) {

				appendPlain(text, builder);
				break;
			}

			if (startIndex > 0) {

				appendPlain(text.substring(0, startIndex), builder);
			}

			// The fragment includes the closing character at endIndex; the loop then goes on after
			// it.
			appendFragment(text.substring(startIndex, endIndex + 1), builder);
			text = text.substring(endIndex + 1);
		}

		return builder.build();
	}

	/**
	 * @param text
	 *            text
	 * @param _builder
	 *            builder
	 */
	private void appendFragment(String text, StyledTextBuilder _builder) {

		String prefix = "";
		String postfix = "";

		// A fragment starting with labels[2] is added whole in label style, with no key parsing.
		if (text.startsWith(labels[2])) {
			_builder.append(text, ArchiveView.labelStyle());
			return;
		}

		if (text.startsWith(labels[1])) {

			prefix = labels[1];

			// The labels[1] opening takes two characters; any other opening takes one.
			text = text.substring(2);
		} else {
			text = text.substring(1);
		}

		// Removes one closing character, or two when the fragment ends with labels[3], which
		// becomes the postfix.
		if (!text.endsWith(labels[3])) {
			text = text.substring(0, text.length() - 1);
		} else {
			postfix = labels[3];

			text = text.substring(0, text.length() - 2);
		}

		_builder.append(prefix, ArchiveView.labelStyle());

		int spaceIndex = text.indexOf(" ");

		// If there is no space, or the space is at index 0, the whole remainder is one key.
		if (spaceIndex <= 0) {

			_builder.append(text, ArchiveView.keyStyle());
		} else {
			String keyName = text.substring(0, spaceIndex);

			text = text.substring(spaceIndex + 1);

			_builder.append(keyName, ArchiveView.keyStyle());

			// Each pass reads a key, skips the two-character separator, reads the value up to
			// valueEnd and skips one more character. A missing separator gives index -1 and a
			// substring exception, which the caller catches.
			while (text != null && text.length() > 0) {
				int separatorIndex = text.indexOf(labels[4]);

				int valueEnd = text.indexOf("", separatorIndex + 2);

				keyName = text.substring(0, separatorIndex);

				String value = text.substring(separatorIndex + 2, valueEnd);

				_builder.append(" ");
				_builder.append(keyName, ArchiveView.keyStyle());
				_builder.append(labels[4], ArchiveView.labelStyle());
				_builder.append(value, ArchiveView.valueStyle());
				_builder.append("", ArchiveView.labelStyle());

				text = text.substring(valueEnd + 1);
			}
		}

		_builder.append(postfix, ArchiveView.labelStyle());
	}

	/**
	 * @param text
	 *            text
	 * @param _builder
	 *            builder
	 */
	private void appendPlain(String text, StyledTextBuilder _builder) {
		String value = text.trim();

		// Runs of only whitespace are added with no style, though their spaces are still replaced.
		if (value.length() == 0) {

			text = StringUtils.replace(text, " ", labels[0]);

			_builder.append(text);
			return;
		}

		value = StringUtils.replace(text, " ", labels[0]);

		_builder.append(value, ArchiveView.valueStyle());
	}

	/**
	 * Decodes an XOR-masked string constant.
	 */
	private static String decode(String encoded) {
		// The key repeats every five characters, so applying decode twice gives back the input.
		char[] chars = encoded.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int key;

			switch (i % 5) {
			case 0:
				key = 48;
				break;
			case 1:
				key = 64;
				break;
			case 2:
				key = 112;
				break;
			case 3:
				key = 83;
				break;
			default:
				key = 121;
				break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}
}
