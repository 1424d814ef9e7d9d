/*
 * An abstract Swing panel that shows text in a label inside a scroll pane. Subclasses turn input
 * into display text: decodeText works on a string and decodeBytes on a byte array. setValue and
 * showBytes put the result into the label. reset and commit do nothing.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

public abstract class TextViewer extends ValueEditorPanel {

	private static final long serialVersionUID = 1L;
	
	JLabel label = null; 

	public TextViewer(boolean vertical) {
		super(vertical);
		buildLayout();
	}
	
	private static final String fontName;
	static {
		fontName = decode("");
	}

	// Reverses the XOR encoding of a string constant.
	private static String decode(String encoded) {
		// Same scheme as the table viewer's decoder, but with its own key cycle and 112 in place
		// of 117.
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 53;
					break;
				case 1:
					key = 45;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 77;
					break;
				case 4:
					key = 116;
					break;
				case 5:
					key = 105;
					break;
				default:
					key = 44;
					break;
			}
			chars[i] = (char) (chars[i] ^ (112 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private void buildLayout() {
		// A one-cell grid makes the scroll pane fill the whole panel.
		setLayout(new GridLayout(1, 1));
		{
			label = new JLabel();
	        Color color = new Color(0xFF, 0xFF, 0xFF);
			// A JLabel is not opaque by default, so without this the white background would not be
			// painted.
			label.setOpaque(true);
			label.setBackground(color);
			Font font = new Font(fontName, Font.PLAIN, 12);
			label.setFont(font);
			Border border = BorderFactory.createEmptyBorder(4, 4, 4, 4);
			label.setBorder(border);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setViewportView(label);
			add(scrollPane);
		}
	}

	@Override
	public void setValue(String dataString) throws Exception {

		// JLabel renders text that begins with <html> as HTML, so decodeText may return markup.
		String text = decodeText(dataString);
		label.setText(text);
	}
	
	@Override
	public void reset() {
	}
	
	@Override
	public void commit() {
		return;
	}
	
	protected abstract String decodeText(String dataString) throws Exception;
	
	protected abstract String decodeBytes(byte[] data) throws Exception;

	public void showBytes(byte[] data) throws Exception {

		String text = decodeBytes(data);
		label.setText(text);
		
		return;
	}
}
