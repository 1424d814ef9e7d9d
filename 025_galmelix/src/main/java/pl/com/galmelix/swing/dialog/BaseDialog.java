package pl.com.galmelix.swing.dialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Ta klasa stanowi punkt wyjścia do stworzenia modalnego okna dialogowego ze
 * standardowymi funkcjami.
 * 
 *
 */
public abstract class BaseDialog extends JDialog {

	private static final long serialVersionUID = -3431866507395449605L;
	private static String[] strings;
	
	private static final String[] bindings;
	
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int length = packed.length();
		char chunkLength = '\u0006';
		setStrings(null);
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
		bindings = decoded;
	}

	// XOR decoding of an encoded string constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 62;
				break;
			case 1:
				mask = 60;
				break;
			case 2:
				mask = 23;
				break;
			case 3:
				mask = 74;
				break;
			case 4:
				mask = 69;
				break;
			case 5:
				mask = 27;
				break;
			default:
				mask = 38;
				break;
			}
			chars[index] = (char) (chars[index] ^ (76 ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	/**
	 * Konstruktor okna dialogowego
	 * 
	 * @param owner
	 *            - przekazana ramka
	 * @param modal
	 *            - informuje, czy okno jest modalne
	 */
	public BaseDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * Konstruktor okna dialogowego
	 * 
	 * @param owner
	 *            - przekazana ramka
	 * @param modal
	 *            - informuje, czy okno jest modalne
	 * @param title
	 *            - tytuł okna dialogowego
	 */
	public BaseDialog(Frame owner, boolean modal, String title) {
		this(owner, modal);
		setTitle(title);
	}

	/**
	 * Instaluje domyślną akcję zamykacza okna pod klawiszem Esc.
	 */
	protected void bindEscapeKey() {
		JRootPane rootPane = this.getRootPane();
		final InputMap inputMap = rootPane
				.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
				0);
		inputMap.put(escapeKey, bindings[1]);
		final ActionMap actionMap = rootPane.getActionMap();
		actionMap.put(bindings[0], new CloseDialogAction(this,	this));
	}

	/**
	 * Metoda centruje okno dialogowe na przekazanej ramce.
	 * 
	 * @param c
	 *            - ramka, na którą zostanie scentrowane okno dialogowe
	 */
	public void centerOnFrame(Frame c) {
		this.setLocation((int) (c.getLocation().getX())
				+ (c.getWidth() - this.getWidth()) / 2, (int) (c.getLocation()
				.getY())
				+ (c.getHeight() - this.getHeight()) / 2);
	}

	/**
	 * Packs the dialog and centres it on its owner frame (on the screen where it has none).
	 */
	public void packAndCenterByFrame() {
		pack();
		if (getOwner() instanceof Frame)
			centerOnFrame((Frame) getOwner());
		else
			centerOnScreen();
	}

	/**
	 * Metoda centruje okno dialogowe na ekranie
	 */
	public void centerOnScreen() {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		setLocation((int) ((screenSize.getWidth() - getWidth()) / 2),
				(int) ((screenSize.getHeight() - getHeight()) / 2));
	}

	/**
	 * Przekazanie stringów do struktury zmiennej statycznej
	 * @param strings 
	 */
	public static void setStrings(String[] strings) {
		BaseDialog.strings = strings;
	}

	/**
	 * Udostępnienie stringów
	 * @return
	 */
	public static String[] getStrings() {
		return strings;
	}

}
