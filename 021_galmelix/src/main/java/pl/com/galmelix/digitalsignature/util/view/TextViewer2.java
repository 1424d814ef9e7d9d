/*
 * Shows data as read-only text in a scrolling text area. File names are read through FileUtil and
 * byte arrays converted through StringUtil, and both paths end in showText, which replaces the
 * whole content. A disabled panel also gets a font-size slider whose changes go to a
 * FontSizeListener, while enabled panels get no slider.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import pl.com.galmelix.digitalsignature.util.preview.FontSizeListener;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * Simple viewer - displays data as text
 *
 */
public class TextViewer2 extends ValueEditorPanel {
	private static final long serialVersionUID = 7415385008754418707L;

	protected HexTableModel delegate = null;

	private JSlider fontSlider;

	private JTextArea textArea;

	private JScrollPane scrollPane;

	/**
	 * Creates a new Simple editor panel.
	 *
	 * @param enabled
	 *        true if the panel is to be enabled
	 */
	public TextViewer2(final boolean enabled) {
		super(enabled);
		this.layoutComponents();
	}

	private void layoutComponents() {
		this.setLayout(new BorderLayout());
		this.textArea = new JTextArea();
		this.textArea.setEditable(false);

		// The font starts at size 12, which matches the slider's initial position.
		this.textArea.setFont(new Font(TextViewer2.strings[0], Font.PLAIN, 12));
		this.scrollPane = new JScrollPane();
		this.scrollPane.setViewportView(this.textArea);
		// Only enabled panels drop the scroll pane's border.
		if (this.isEnabled()) {
			this.scrollPane.setBorder(null);
		}
		this.add(this.scrollPane, TextViewer2.strings[1]);

		// Enabled panels stop here, so fontSlider stays null and getFontSlider returns null for
		// them.
		if (this.isEnabled()) {
			return;
		}

		// The range is 8 to 32, starting at 12; with a major spacing of 4, the labels read 8, 12,
		// 16 and so on up to 32.
		this.fontSlider = new JSlider(8, 32, 12);
		this.fontSlider.setMajorTickSpacing(4);
		this.fontSlider.setMinorTickSpacing(1);
		this.fontSlider.setPaintTicks(true);
		this.fontSlider.setPaintLabels(true);
		this.fontSlider.addChangeListener(new FontSizeListener(this));
		// A fixed preferred size keeps the slider 200 pixels wide inside the left-aligned flow
		// panel.
		this.fontSlider.setPreferredSize(new Dimension(200, 44));

		final JPanel sliderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sliderPanel.add(this.fontSlider);

		this.add(sliderPanel, TextViewer2.strings[2]);
	}

	/**
	 * Shows the new text in the editor
	 *
	 * @param theText new text
	 *
	 * @throws Exception
	 */
	protected void showText(final String theText) throws Exception {
		// Replaces the whole content rather than appending to it, then refreshes the area's look.
		this.textArea.setText(theText);
		this.textArea.updateUI();
	}

	@Override
	public void setValue(final String fileName) throws Exception {
		this.showText(FileUtil.loadTextFile(fileName));
	}

	@Override
	public void setBytes(final byte[] data, final String fileName) throws Exception {
		// The file name argument is not used.
		this.showText(StringUtil.toString(data));
	}

	@Override
	public void loadFile(final File f) throws Exception {
		FileUtil.loadTextFile(f.getName());
	}

	@Override
	public void commit() {
		;
	}

	@Override
	public void reset() {
		;
	}

	/**
	 * These static accessors let other classes reach the private components; the slider accessor
	 * returns null for enabled panels.
	 */
	public static JSlider getFontSlider(final TextViewer2 viewer) {
		return viewer.fontSlider;
	}

	public static JTextArea getTextArea(final TextViewer2 viewer) {
		return viewer.textArea;
	}

	private static final String[] strings;

	static {
		// A single run fills all three slots, so the count it returns is not needed.
		final String[] decoded = new String[3];
		unpack("", 10, 82, decoded, 0);
		strings = decoded;
	}

	/**
	 * Decodes the length-prefixed chunks of a packed string into the target array.
	 *
	 * @return index of the next free slot in the target array
	 */
	private static int unpack(final String packed, final int firstLength, final int seed, final String[] target,
			final int start) {
		// Every chunk after the first is preceded by a one-char length; pos starts at -1 so that
		// the first pos++ lands on index 0.
		int index = start;
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			target[index++] = decode(packed.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
		}
	}

	/**
	 * Each char is XORed with seed ^ key, where key cycles through seven constants by position
	 * modulo 7, and the result is interned.
	 */
	private static String decode(final String chunk, final int seed) {
		final char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			final int key;
			switch (pos % 7) {
			case 0:
				key = 3;
				break;
			case 1:
				key = 42;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 106;
				break;
			case 4:
				key = 61;
				break;
			case 5:
				key = 28;
				break;
			default:
				key = 49;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (seed ^ key));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}

}
