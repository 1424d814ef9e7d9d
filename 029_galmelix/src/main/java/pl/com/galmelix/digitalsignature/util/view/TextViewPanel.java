/*
 * Shows text read-only in a scrollable text area, filled either from a file path or from raw
 * bytes, both ending in setText. The constructor builds the layout once. Outside editing mode a
 * font-size slider is added that resizes the text live. reset and commit do nothing, since the
 * area is never editable.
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;

public class TextViewPanel extends ValueEditorPanel {
	private static final long serialVersionUID = 7415385008754418707L;
	protected HexTableModel viewer = null;
	private JSlider fontSizeSlider;
	private JTextArea textArea;
	private JScrollPane scrollPane;
	
	/**
	 * Two layout constraints and the font family name used by initComponents, decoded once when
	 * the class loads.
	 */
	private static final String[] strings = decodeStrings(new String[] {
		"",
		"",
		""
	});
	
	public TextViewPanel(boolean isMobile) {
		super(isMobile);
		initComponents();
	}
	
	// XOR-decodes each obfuscated literal in place
	private static String[] decodeStrings(String[] encoded) {
		// Each slot is replaced by its decoded, interned form; the key cycles with period five, so
		// index 7 uses the key for 7 % 5 = 2, and positions 3 and 4 share one key.
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 90;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			encoded[n] = new String(chars).intern();
		}
		return encoded;
	}
	
	private void initComponents() {
		setLayout(new BorderLayout());
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setFont(new Font(strings[2], Font.PLAIN, 12));
		scrollPane = new JScrollPane();
		scrollPane.setViewportView(textArea);
		// In editing mode the scroll pane is borderless and the method returns before the slider
		// is built, so fontSizeSlider stays null there.
		if (isEditingEnabled()) {
			scrollPane.setBorder(null);
		}
		add(scrollPane, strings[0]);
		if (isEditingEnabled()) {
			return;
		}
		// slider
		fontSizeSlider = new JSlider(8, 32, 12);
		fontSizeSlider.setMajorTickSpacing(4);
		fontSizeSlider.setMinorTickSpacing(1);
		fontSizeSlider.setPaintTicks(true);
		fontSizeSlider.setPaintLabels(true);
		fontSizeSlider.addChangeListener(new  ChangeListener() {
            public void stateChanged(ChangeEvent e) {
            	int fontSize = fontSizeSlider.getValue();
            	// deriveFont keeps family and style and changes only the size; the float cast
            	// matters because deriveFont(int) would change the style instead.
            	textArea.setFont(textArea.getFont().deriveFont((float) fontSize));
            	textArea.updateUI();
            }
        });
		fontSizeSlider.setPreferredSize(new Dimension(200, 44));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(fontSizeSlider);
		add(panel, strings[1]);
	}
	
	/**
	 * Replaces the whole content at once; being protected, subclasses may override it to alter
	 * text before display.
	 */
	protected void setText(String text) throws Exception {
		textArea.setText(text);
		textArea.updateUI();
	}

	@Override
	public void setValue(String path) throws Exception {
		setText(FileUtil.loadTextFile(path));
	}

	@Override
	public void loadFile(File file) throws Exception {
		String fileName = file.getName();
		FileUtil.loadTextFile(fileName);
	}

	@Override
	public void reset() {
	}
	
	@Override
	public void commit() {
	}

	@Override
	public void setBytes(byte[] content, String fileName) throws Exception {
		String text;
		// Bytes become text through StringUtil before reaching the same display path as setValue.
		text = StringUtil.toString(content);
		setText(text);
	}
}
