/*
 * An abstract panel that shows text in a white, padded JLabel inside a scroll pane, which fills
 * the panel through a 1x1 GridLayout. Subclasses supply decodeText and decodeBytes, and loadText
 * and showBytes put their results on the label.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public abstract class TextViewPanel extends BasePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Package-visible, and null until buildUi runs in the constructor.
	 */
	JLabel textLabel = null;

	private static final String fontName;

	// decode the font name: each char is XORed with the key and a rotating mask
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 58;
				break;
			case 1:
				mask = 70;
				break;
			case 2:
				mask = 84;
				break;
			case 3:
				mask = 20;
				break;
			case 4:
				mask = 66;
				break;
			case 5:
				mask = 110;
				break;
			default:
				mask = 84;
				break;
			}
			// Each character is XORed with 48 XOR a mask chosen by index mod 7.
			chars[index] = (char) (chars[index] ^ (48 ^ mask));
			index++;
		} while (index < chars.length);
		fontName = new String(chars).intern();
	}

	public TextViewPanel(boolean view_state) {
		super(view_state);

		buildUi();
	}

	private void buildUi() {
		this.setLayout(new GridLayout(1, 1));

		textLabel = new JLabel();
		textLabel.setOpaque(true);
		textLabel.setBackground(Color.white);
		// Plain 12-point font named by the statically built fontName.
		textLabel.setFont(new Font(fontName, Font.PLAIN, 12));
		textLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(textLabel);

		this.add(scrollPane);
	}

	@Override
	public void loadText(String text) throws Exception {
		// If decodeText throws, the exception propagates and the label keeps its previous text.
		String decodeText = decodeText(text);
		textLabel.setText(decodeText);
	}

	public void showBytes(byte[] data) throws Exception {
		String decodeBytes = decodeBytes(data);
		textLabel.setText(decodeBytes);
	}

	@Override
	public void clear() {

	}

	@Override
	public void refresh() {

	}

	/**
	 * Must return the text to show for the given input; loadText displays it unchanged.
	 */
	protected abstract String decodeText(String text) throws Exception;

	protected abstract String decodeBytes(byte[] data) throws Exception;
}
