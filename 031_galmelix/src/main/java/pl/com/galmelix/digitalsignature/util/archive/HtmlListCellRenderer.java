/*
 * Renders each list entry as a JLabel in the list font; the entry's value must be a byte array.
 * The static initializer builds the label strings once, with decodeBlock and unmask. Calls are
 * counted per instance. While the shared initialized flag is set, the first calls, up to the
 * list's size, show the raw text. Later calls go through toHtml, which splits the text and passes
 * the pieces to appendLine and appendText to fill a fresh HTMLBuilder. If building throws, the raw
 * text is shown instead.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;

class HtmlListCellRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts every call on this instance and is never reset, so the plain-text branch applies only
	 * to the earliest calls.
	 */
	private int renderCount = 0;
	/**
	 * Replaced on each toHtml call, so one cell's output does not carry into the next.
	 */
	private HTMLBuilder htmlBuilder = new HTMLBuilder();

	final ListViewer owner;

	/**
	 * Filled by two decodeBlock calls, the second starting at the count the first returned;
	 * appendLine and appendText index it directly.
	 */
	private static final String[] labels;

	static {
		final String[] decoded = new String[9];
		final int count = decodeBlock("", 52, decoded, 0);
		decodeBlock("", 95, decoded, count);
		labels = decoded;
	}

	public HtmlListCellRenderer(ListViewer listViewPanel) {
		owner = listViewPanel;
	}

	/**
	 * Decodes a block of length-prefixed chunks (the first chunk is two chars
	 * long) into {@code out}, starting at {@code count}; returns the new count.
	 */
	private static int decodeBlock(final String encoded, final int key,
			final String[] out, int count) {
		// The first chunk is two chars long. Each later chunk's length is the char that follows
		// the previous chunk, and the pre-increment of pos steps over that length char.
		final int length = encoded.length();
		int chunkLength = 2;
		int pos = -1;
		while (true) {
			pos++;
			final char[] chars = encoded.substring(pos, pos + chunkLength)
					.toCharArray();
			unmask(chars, key);
			out[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length)
				return count;
			chunkLength = encoded.charAt(pos);
		}
	}

	private static void unmask(final char[] chars, final int key) {
		// Each char is XORed with the key combined with a mask that cycles every seven positions.
		// The do-while reads chars[0] before checking the length.
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 57;
				break;
			case 1:
				mask = 78;
				break;
			case 2:
				mask = 11;
				break;
			case 3:
				mask = 18;
				break;
			case 4:
				mask = 3;
				break;
			case 5:
				mask = 79;
				break;
			default:
				mask = 127;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
	}

	@Override
	public Component getListCellRendererComponent(final JList list,
			final Object value, final int index, final boolean isSelected,
			final boolean cellHasFocus) {

		final boolean isUninitialized = DigitalSignaturePanel
				.isUninitialized();

		renderCount++;

		// A value of any other type fails the cast; the bytes are decoded with the platform
		// default charset.
		final String codeStr = new String((byte[]) value);

		setFont(ListViewer.getListFont());

		// as many calls as the list has entries show the plain text
		if (!isUninitialized && renderCount <= list.getModel().getSize()) {
			setText(codeStr);
			return this;
		}
		try {
			setText(toHtml(codeStr));
		} catch (final Exception e) {
			setText(codeStr);
		}
		return this;
	}

	/**
	 * If the initialized flag is false, the text is returned unchanged on the first pass.
	 * Otherwise, text before the start marker goes to appendText, the span through the end marker
	 * goes to appendLine, and the loop repeats on the rest. Without a complete pair, the remainder
	 * goes to appendText.
	 */
	private String toHtml(final String in) {
		final boolean s = DigitalSignaturePanel.isInitialized();
		String t;
		int h;
		int c;
		htmlBuilder = new HTMLBuilder();

		t = in;
		while (t.length() > 0) {
			h = t.indexOf("");
			if (!s)
				return t;
			c = t.indexOf("");

			if (h >= 0 && c > h) {
				if (h > 0) {
					appendText(t.substring(0, h), htmlBuilder);
				}
				appendLine(t.substring(h, c + 1), htmlBuilder);
				t = t.substring(c + 1);
				continue;
			}
			appendText(t, htmlBuilder);
			break;
		}
		return htmlBuilder.toHTMLString();
	}

	/**
	 * Lines starting with labels[6] are added whole in title style. A two-char labels[3] prefix
	 * becomes labels[2] and a two-char labels[1] suffix becomes labels[5]; otherwise one char is
	 * cut from each end.
	 */
	private void appendLine(final String line, final HTMLBuilder htmlBuilder) {
		final boolean s = DigitalSignaturePanel.isUninitialized();
		if (!s) {
			if (line.startsWith(labels[6])) {
				htmlBuilder.addText(line, ListViewer.getTitleAttributes());
				return;
			}
		}
		String open;
		String pre;
		if (!s) {
			if (line.startsWith(labels[3])) {
				open = labels[2];
				pre = line.substring(2);
			} else {
				open = "";
				pre = line.substring(1);
			}
		} else {
			open = line;
			pre = line.substring(1);
		}

		String c;
		String sub;
		if (!s) {
			if (pre.endsWith(labels[1])) {
				c = labels[5];
				sub = pre.substring(0, pre.length() - 2);
			} else {
				c = "";
				sub = pre.substring(0, pre.length() - 1);
			}
		} else {
			c = pre;
			sub = pre.substring(0, pre.length() - 1);
		}

		htmlBuilder.addText(open, ListViewer.getTitleAttributes());

		// Pairs are scanned only after the first space; with no space, or a space at index 0, the
		// whole text is added in body style.
		int i = sub.indexOf(" ");
		if (i > 0) {
			final String prefix = sub.substring(0, i);
			sub = sub.substring(i + 1);
			htmlBuilder.addText(prefix, ListViewer.getBodyAttributes());

			while (true) {
				int n, p;
				String name, value;
				if (!s) {
					if (sub.length() <= 0) {
						htmlBuilder.addText(c,
								ListViewer.getTitleAttributes());
						return;
					}
					n = sub.indexOf(labels[0]);
				} else {
					n = sub.length();
				}
				// p is the end of the value, searched from after the two-char separator at n.
				p = sub.indexOf("", n + 2);
				name = sub.substring(0, n);
				value = sub.substring(n + 2, p);

				htmlBuilder.addText(" ");
				htmlBuilder.addText(name, ListViewer.getBodyAttributes());
				htmlBuilder.addText(labels[7],
						ListViewer.getTitleAttributes());
				htmlBuilder.addText(value, ListViewer.getEmphasisAttributes());
				htmlBuilder.addText("", ListViewer.getTitleAttributes());

				sub = sub.substring(p + 1);
				// When uninitialized, only one pair pass runs.
				if (s)
					break;
			}
		}
		htmlBuilder.addText(sub, ListViewer.getBodyAttributes());
		htmlBuilder.addText(c, ListViewer.getTitleAttributes());
	}

	/**
	 * Whitespace-only text has its spaces replaced by labels[4] and gets no attributes. Other text
	 * uses labels[8] for spaces and emphasis style; when uninitialized, the trimmed text is added
	 * as is.
	 */
	private void appendText(final String text, final HTMLBuilder htmlBuilder) {
		final boolean u = DigitalSignaturePanel.isUninitialized();
		String trimmed;
		String replaced;

		trimmed = text.trim();
		replaced = trimmed;
		if (!u) {
			if (trimmed.length() == 0) {
				replaced = StringUtil.replace(text, Character.toString(' '),
						labels[4]);
				htmlBuilder.addHTMLText(replaced);
				return;
			}
			replaced = StringUtil.replace(text, Character.toString(' '),
					labels[8]);
		}
		htmlBuilder.addHTMLText(replaced, ListViewer.getEmphasisAttributes());
	}
}
