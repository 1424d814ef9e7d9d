package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class BaseDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private static int[] key = null;
    private static final String[] messages;

	static {
		// the string table is stored XOR-encoded in one packed segment
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int length = 6;
		int position = -1;
		setKey(null);
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + length).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 108;
					break;
				case 1:
					mask = 119;
					break;
				case 2:
					mask = 7;
					break;
				case 3:
					mask = 73;
					break;
				case 4:
					mask = 69;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 8;
					break;
				}
				chars[index] = (char) (chars[index] ^ (86 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += length;
			if (position >= packed.length()) {
				break;
			}
			length = packed.charAt(position);
		}
		messages = decoded;
	}

	/**
	 * Constructor initializing JDialog with given parent and modal or not.
	 * 
	 * @param owner parent component
	 * @param modal true or false
	 * 
	 */
	public BaseDialog(JDialog owner, boolean modal) {

		super(owner, modal);

	}

	/**
	 * Constructor initializing JDialog with given parent and modal or not.
	 * 
	 * @param owner parent component
	 * @param modal true or false
	 * 
	 */
	public BaseDialog(JFrame owner, boolean modal) {

		super(owner, modal);

	}

	/**
	 * Constructor initializing JDialog with given parent, title and modal or not.
	 * 
	 * @param owner parent component
	 * @param modal true or false
	 * @param title dialog title
	 * 
	 */
	public BaseDialog(JDialog owner, boolean modal, String title) {

		this(owner, modal);
		setTitle(title);

	}

	/**
	 * Constructor initializing JDialog with given parent, title and modal or not.
	 * 
	 * @param owner parent component
	 * @param modal true or false
	 * @param title dialog title
	 * 
	 */
	public BaseDialog(JFrame owner, boolean modal, String title) {

		this(owner, modal);
		setTitle(title);

	}

	protected void bindEscapeKey() {

		JRootPane rootPane = this.getRootPane();
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		inputMap.put(keyStroke, messages[0]);
		rootPane.getActionMap().put(messages[1], new EscapeAction(this, this));

	}

	/**
	 * Centers this <code>JDialog</code> over parent <code>JFrame</code>
	 * 
	 * @param parent the parent <code>JFrame</code> over which the dialog should be centered
	 */
	public void centerOn(JFrame parent) {

		setLocation((int)parent.getLocation().getX() + (parent.getWidth() - getWidth()) / 2, (int)parent.getLocation().getY() + (parent.getHeight() - getHeight()) / 2);

	}

	/**
	 * Centers this <code>JDialog</code> over parent <code>JDialog</code>
	 * 
	 * @param parent the parent <code>JDialog</code> over which the dialog should be centered
	 */
	public void centerOn(JDialog parent) {

		setLocation((int)parent.getLocation().getX() + (parent.getWidth() - getWidth()) / 2, (int)parent.getLocation().getY() + (parent.getHeight() - getHeight()) / 2);

	}

	public static void setKey(int[] aKey) {
		key = aKey;
	}

	
	public static int[] getKey() {
		return key;
	}

}
