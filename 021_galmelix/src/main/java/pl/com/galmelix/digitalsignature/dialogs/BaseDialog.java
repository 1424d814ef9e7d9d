package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Base dialog with Escape-key closing and centering helpers.
 */
public abstract class BaseDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final static String[] strings;
	static {
		final String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		setMode(20);
		int position = -1;
		while (true) {
			char[] chars = data.substring(++position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 84;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 92;
					break;
				default:
					mask = 25;
					break;
				}
				chars[index] = (char) (chars[index] ^ (77 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
			} else {
				break;
			}
		}
		strings = decoded;
	}

	public BaseDialog(JDialog parent, boolean modal) {
		super(parent, modal);
	}

	public BaseDialog(JFrame parent, boolean modal) {
		super(parent, modal);
	}

	/**
	 * Creates the dialog and sets its title.
	 */
	public BaseDialog(JDialog parent, boolean modal, String title) {
		this(parent, modal);
		setTitle(title);
	}

	/**
	 * Creates the dialog and sets its title.
	 */
	public BaseDialog(JFrame parent, boolean modal, String title) {
		this(parent, modal);
		setTitle(title);
	}

	/**
	 * Binds the Escape key to closing this dialog.
	 */
	protected void bindEscapeKey() {
		final JRootPane rootPane = getRootPane();
		final InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		inputMap.put(keyStroke, strings[1]);
		rootPane.getActionMap().put(strings[0], new CloseDialogAction(this, this));
	}

	/**
	 * Centers this dialog on the given frame.
	 * 
	 * @param parentFrame
	 *            the parent frame for which the dialog is centered.
	 */
	public void centerOn(JFrame parentFrame) {
		int x = (int) parentFrame.getLocation().getX() + (parentFrame.getWidth() - getWidth()) / 2;
		int y = (int) parentFrame.getLocation().getY() + (parentFrame.getHeight() - getHeight()) / 2;
		setLocation(x, y);
	}

	/**
	 * Centers this dialog on the given dialog.
	 * 
	 * @param parentDialog
	 *            the parent dialog for which the current dialog is centered.
	 */
	public void centerOn(JDialog parentDialog) {
		int x = (int) parentDialog.getLocation().getX() + (parentDialog.getWidth() - getWidth()) / 2;
		int y = (int) parentDialog.getLocation().getY() + (parentDialog.getHeight() - getHeight()) / 2;
		setLocation(x, y);
	}

	/**
	 * Sets the shared mode value.
	 * 
	 * @param mode
	 *            the new mode value.
	 */
	public static void setMode(int mode) {
		BaseDialog.mode = mode;
	}

	/**
	 * Returns the shared mode value.
	 * 
	 * @return the current mode value.
	 */
	public static int getMode() {
		return BaseDialog.mode;
	}

	/**
	 * Returns a code derived from the mode.
	 * 
	 * @return 103 when the mode is 0, otherwise 0.
	 */
	public static int modeCode() {
		int code = 0;
		if (getMode() == 0) {
			code = 103;
		}
		return code;
	}

	private static int mode;
}
