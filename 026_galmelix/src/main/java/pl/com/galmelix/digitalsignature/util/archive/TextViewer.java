/*
 * Shows document content as read-only text in a scrolling text area, loaded from a named file,
 * from a File's name or from bytes. Unless the panel is active, a slider under the text lets the
 * user change the font size through FontSizeListener, which reaches the slider and text area
 * through the package-level static accessors.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * Komponent zawierający widok tekstowy,
 * umiejący ładować podane dane
 * z podanego zasobu
 * (w postaci pliku, pakietu danych bajtowych,
 * lub pliku o określonej nazwie).
 */
public class TextViewer extends BaseSignaturePanel {
	private static final long serialVersionUID = 7415385008754418707L;
	protected FileTableModel callback = null;
	private JTextArea textArea;
	private JScrollPane scrollPane;
	private JSlider fontSlider;

	public TextViewer(boolean active) {
		super(active);

		initLayout();
	}

	private void initLayout() {
		// The scroll pane is added only when getState() is 0. Its border is removed for an active
		// panel, and active is re-read here so the slider decision uses the current value.
		int s = this.getState();
		this.setLayout(new BorderLayout());

		textArea = new JTextArea();
		textArea.setEditable(false);

		textArea.setFont(new Font(strings[2], Font.PLAIN, 12));
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(textArea);
		boolean active = this.isActive();
		if(s == 0) {
			if(active)
				scrollPane.setBorder(null);
			add(scrollPane, strings[1]);
			active = isActive();
		}
		if(!active) {
			// The range is 8 to 32 with a starting value of 12, which matches the text area's
			// initial 12-point font. Major ticks fall every 4 points: 8, 12, 16 and so on up to
			// 32.
			fontSlider = new JSlider(8, 32, 12);
			fontSlider.setMajorTickSpacing(4);
			fontSlider.setMinorTickSpacing(1);
			fontSlider.setPaintTicks(true);
			fontSlider.setPaintLabels(true);
			fontSlider.addChangeListener(
				new FontSizeListener(this));
			fontSlider.setPreferredSize(
				new Dimension(200, 44));
			JPanel sliderPanel = new JPanel(
				new FlowLayout(FlowLayout.LEFT));
			sliderPanel.add(fontSlider);
			add(sliderPanel, strings[0]);
		}
	}

	protected void showText(String text) throws Exception {
		textArea.setText(text);
		// updateUI refreshes the text area's look after the text is replaced.
		textArea.updateUI();
	}

	@Override
	public void clear() {
	}

	@Override
	public void loadText(String filename)
		throws Exception {
		String text = FileUtil.loadTextFile(filename);
		this.showText(text);
	}

	@Override
	public void loadBytes(byte[] data,
		String encoding) throws Exception {
		// The encoding argument is ignored; conversion is left entirely to StringUtil.toString.
		String text = StringUtil.toString(data);
		this.showText(text);
	}

	@Override
	public void loadFile(File file)
		throws Exception{
		// Only the name without its directory is used, so the file is looked up by that name
		// alone.
		String filename = file.getName();
		String text = FileUtil.loadTextFile(filename);
		this.showText(text);
	}

	@Override
	public void refresh() {
	}

	static JSlider getFontSlider(TextViewer viewer) {
		return viewer.fontSlider;
	}

	static JTextArea getTextArea(TextViewer viewer) {
		return viewer.textArea;
	}

	private static final String[] strings;

	// Odszyfrowanie stałych napisowych.
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 5;
		int pos = -1;

		// Unlike the two-pass tables in the other viewers, this one has one source and a fixed
		// base of 67. Each following segment's length is read from the char just after the
		// previous segment, and reading stops once the position reaches the source length.
		while(true) {
			pos++;
			char[] chars = data.substring(pos,
				pos + partLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch(k % 7) {
				case 0:
					mask = 110;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 79;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 114;
					break;
				default:
					mask = 86;
					break;
				}
				chars[k] = (char) (chars[k] ^ (67 ^ mask));
				k++;
			} while(k < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if(pos >= dataLength) {
				break;
			}
			partLength = data.charAt(pos);
		}
		strings = decoded;
	}
}
