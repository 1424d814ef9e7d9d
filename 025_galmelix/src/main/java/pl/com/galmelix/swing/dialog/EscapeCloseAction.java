package pl.com.galmelix.swing.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class EscapeCloseAction extends AbstractAction {

	private static final long serialVersionUID = -6301654063921458657L;
	private JDialog dialog = null;
	
	private static final String[] keys;

	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int length = packed.length();
		char chunkLength = '\u0006';
		int position = -1;
		// the packed string holds the entries one after another, each further one preceded by its length
		while (true) {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength));
			if ((position += chunkLength) < length) {
				chunkLength = packed.charAt(position);
				continue;
			}
			break;
		}
		keys = decoded;
	}

	// XOR decoding of an encoded string constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 31;
				break;
			case 1:
				mask = 119;
				break;
			case 2:
				mask = 2;
				break;
			case 3:
				mask = 90;
				break;
			case 4:
				mask = 54;
				break;
			case 5:
				mask = 87;
				break;
			default:
				mask = 23;
				break;
			}
			chars[index] = (char) (chars[index] ^ (124 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Buduje akcję zamykającą przekazane okno.
	 * 
	 * @param dialog
	 *            - okno
	 */
	private EscapeCloseAction(JDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Instalacja standardowej akcji zamykacza okna.
	 * 
	 * @param dialog
	 *            - okno
	 */
	public static void installEscape(JDialog dialog) {
		JRootPane rootPane = dialog.getRootPane();
		final InputMap inputMap = rootPane
				.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
				0);
		inputMap.put(escapeKey, keys[2]);
		final ActionMap actionMap = rootPane.getActionMap();
		actionMap.put(keys[2], new EscapeCloseAction(dialog));
	}

	/**
	 * Instalacja dowolnej akcji jako zamykacza okna.
	 * 
	 * @param dialog
	 *            - okno
	 * @param action
	 *            - akcja
	 */
	public static void installEscapeAction(JDialog dialog, AbstractAction action) {
		JRootPane rootPane = dialog.getRootPane();
		final InputMap inputMap = rootPane
				.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
				0);
		inputMap.put(escapeKey, keys[1]);
		final ActionMap actionMap = rootPane.getActionMap();
		actionMap.put(keys[2], action);
	}

	/**
	 * Instalacja dowolnej akcji.
	 * 
	 * @param dialog
	 * @param keyStroke
	 * @param action
	 */
	public static void installKeyAction(JDialog dialog, KeyStroke keyStroke,
			AbstractAction action) {
		String bindKey = keys[0] + keyStroke.toString();
		JRootPane rootPane = dialog.getRootPane();
		final InputMap inputMap = rootPane
				.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(keyStroke, bindKey);
		final ActionMap actionMap = rootPane.getActionMap();
		actionMap.put(bindKey, action);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}

}
