/*
 * Builds a vertical column of numbered PreviewComponent steps and lays them out with GroupLayout.
 * The steps are either chosen by an operation and its option flags or a fixed list of four. Each
 * label is the step's 1-based position, a separator key and a text from MessageManager. As each
 * entry is created, its array position is written to a public static index field, so other code
 * can find a given step in getButtons(). These index fields and password are static, so every
 * construction shares and overwrites them.
 */
package pl.com.galmelix.crypto.library.gui.panels;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.EscapableDialog;

public class OperationPanel extends JPanel {
	private static final long serialVersionUID = 8134990071829194748L;
	private int mode;
	private OperationType operation;
	private boolean verifiable, compressible, deletable;
	private PreviewComponent[] buttons;
	private static String password = null;

	/**
	 * Read by the operation constructor as the mode it records.
	 */
	public static int modeIndex = 0;
	public static int tabIndex = 1;
	public static int panelIndex = 2;
	private static final String[] messageKeys;
	// decodes the message keys from two packed strings; each part after the first is preceded by its length
	static {
		// Sixteen slots. The second packed string continues filling at the index where the first
		// one stopped.
		String[] keys = new String[16];
		int index = 0;
		password = null;
		String keyString = "";
		int keyStringLength = keyString.length();
		int keyLength = 7;
		int x = -1;
		while (true) {
			x++;
			keys[index] = decode(keyString.substring(x, x + keyLength), 95);
			index++;
			x += keyLength;
			if (x < keyStringLength) {
				keyLength = keyString.charAt(x);
			} else {
				break;
			}
		}
		keyString = "";
		keyStringLength = keyString.length();
		keyLength = 12;
		x = -1;
		while (true) {
			x++;
			keys[index] = decode(keyString.substring(x, x + keyLength), 23);
			index++;
			x += keyLength;
			if (x < keyStringLength) {
				keyLength = keyString.charAt(x);
			} else {
				break;
			}
		}
		messageKeys = keys;
	}
	/**
	 * Each constructor overwrites only the indices of the entries it builds. The rest keep
	 * whatever an earlier panel stored, which starts as 0, or -1 for extraIndex.
	 */
	public static int keyIndex = 0;
	public static int signIndex = 0;
	public static int fileIndex = 0;
	public static int passwordIndex = 0;
	public static int pathIndex = 0;
	public static int verifyIndex = 0;
	public static int outputIndex = 0;
	public static int encryptIndex = 0;
	public static int decryptIndex = 0;
	public static int extraIndex = -1;
	
	/**
	 * XORs each char with seed ^ mask[i % 7] and interns the result. XOR is its own inverse, so
	 * the same seed and mask would turn the output back.
	 */
	private static String decode(String sub, int seed) {
		char[] cha = sub.toCharArray();
		int[] mask = { 98, 115, 125, 67, 55, 47, 93 };
		for (int i = 0; i < cha.length; i++) {
			cha[i] = (char) (cha[i] ^ (seed ^ mask[i % 7]));
		}
		return new String(cha).intern();
	}
	
	public PreviewComponent[] getButtons() {
		return buttons;
	}
	
	public OperationPanel(OperationType op, boolean v, boolean c, boolean d) {
		// Starts at 3 entries. Other operations add 1 each for compressible and deletable and 2
		// for verifiable, while SIGN adds 1 for verifiable. For example, VERIFY with all three
		// flags set gives 7: key, verify, password, extra, path, file and output.
		int buttonAmount = 3;
		int index = 0;
		verifiable = v;
		compressible = c;
		operation = op;
		deletable = d;
		mode = modeIndex;
		if (op != OperationType.SIGN) {
			if (getCompressible()) {
				buttonAmount++;
			}
			if (getDeletable()) {
				buttonAmount++;
			}
			if (getVerifiable()) {
				buttonAmount += 2;
			}
		} else if (getVerifiable()) {
			buttonAmount++;
		}

		// the buttons are only created while no password is set
		if(password == null) {
			buttons = new PreviewComponent[buttonAmount];
		}
		
		// The key step always comes first, at index 0.
		buttons[index] = new PreviewComponent((index + 1)
				+ messageKeys[5]
				+ MessageManager.getMessage(messageKeys[6]));
		keyIndex = index;
		index++;
		// The operation's own step goes at index 1. An operation matching none of the four
		// branches adds nothing here.
		if (operation == OperationType.SIGN) {
			buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
					+ MessageManager.getMessage(messageKeys[11]));
			signIndex = index;
			index++;
		} else if (operation == OperationType.VERIFY) {
			buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
					+ MessageManager.getMessage(messageKeys[4]));
			verifyIndex = index;
			index++;
		} else if (operation == OperationType.ENCRYPT) {
			buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
					+ MessageManager.getMessage(messageKeys[7]));
			encryptIndex = index;
			index++;
		} else if (operation == OperationType.DECRYPT) {
			buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
					+ MessageManager.getMessage(messageKeys[9]));
			decryptIndex = index;
			index++;
		}

		// Verifiable panels put the password step right after the operation step.
		if (getVerifiable()) {
			buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
					+ MessageManager.getMessage(messageKeys[8]));
			passwordIndex = index;
			index++;
		}
		// Other operations end with the file step. VERIFY adds an optional extra step, then path,
		// then file only when verifiable.
		if (operation != OperationType.VERIFY) {
			buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
					+ MessageManager.getMessage(messageKeys[12]));
			fileIndex = index;
			index++;
		} else {
			if (getDeletable()) {
				buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
						+ MessageManager.getMessage(messageKeys[2]));
				extraIndex = index;
				index++;
			}
			buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
					+ MessageManager.getMessage(messageKeys[13]));
			pathIndex = index;
			index++;
			if (getVerifiable()) {
				buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
						+ MessageManager.getMessage(messageKeys[12]));
				fileIndex = index;
				index++;
			}
		}
		// Reads the field directly and puts the output step last.
		if(compressible) {
			buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
					+ MessageManager.getMessage(messageKeys[15]));
			outputIndex = index;
			index++;
		}
		GroupLayout panelLayout = new GroupLayout(this);
		this.setLayout(panelLayout);
		
		GroupLayout.ParallelGroup horizontal = panelLayout
				.createParallelGroup(GroupLayout.LEADING);
		// All entries share one leading-aligned column, and each may stretch up to Short.MAX_VALUE
		// wide.
		for (int i = 0; i < buttons.length; i++) {
			horizontal
					.add(buttons[i],
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
			// While password is null, every entry is added. Once it is non-null, the loop stops
			// after the first.
			if (password == null) {
				continue;
			}
			break;
		}
		panelLayout.setHorizontalGroup(horizontal);
		GroupLayout.ParallelGroup vertical = panelLayout
				.createParallelGroup(GroupLayout.LEADING);
		GroupLayout.SequentialGroup container = panelLayout
				.createSequentialGroup();
		// Entries are stacked top to bottom at their preferred height, so they do not grow
		// vertically.
		for (int i = 0; i < buttons.length; i++) {
			container.add(buttons[i], GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			if (password == null) {
				continue;
			}
			break;
		}
		// This gap prefers 172 pixels and can grow to Short.MAX_VALUE, taking up spare height so
		// the steps stay at the top.
		container.addContainerGap(172, Short.MAX_VALUE);
		vertical.add(container);
		panelLayout.setVerticalGroup(vertical);
		// An exit code of 0 sets the static password to a non-null value, and every later
		// construction sees that value.
		if(EscapableDialog.getExitCode() == 0) {
			password = "";
		}
	}
	
	/**
	 * Fixed four-step layout: key, sign, password and file. The mode comes from the argument, and
	 * the array is always allocated. The first entry puts messageKeys[10] after its number instead
	 * of messageKeys[5].
	 */
	public OperationPanel(int m) {
		int index = 0;
		mode = m;
		buttons = new PreviewComponent[4];
		buttons[index] = new PreviewComponent((index + 1) + messageKeys[10]
				+ MessageManager.getMessage(messageKeys[14]));
		keyIndex = index;
		index++;
		buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
				+ MessageManager.getMessage(messageKeys[0]));
		signIndex = index;
		index++;
		buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
				+ MessageManager.getMessage(messageKeys[3]));
		passwordIndex = index;
		index++;
		buttons[index] = new PreviewComponent((index + 1) + messageKeys[5]
				+ MessageManager.getMessage(messageKeys[1]));
		fileIndex = index;
		index++;
		GroupLayout panelLayout = new GroupLayout(this);
		this.setLayout(panelLayout);
		
		GroupLayout.ParallelGroup horizontal = panelLayout
				.createParallelGroup(GroupLayout.LEADING);
		for (int i = 0; i < buttons.length; i++) {
			horizontal
					.add(buttons[i],
							GroupLayout.DEFAULT_SIZE,
							GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
			if (password == null) {
				continue;
			}
			break;
		}
		panelLayout.setHorizontalGroup(horizontal);
		GroupLayout.ParallelGroup vertical = panelLayout
				.createParallelGroup(GroupLayout.LEADING);
		GroupLayout.SequentialGroup container = panelLayout
				.createSequentialGroup();
		for (int i = 0; i < buttons.length; i++) {
			container.add(buttons[i], GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			if (password == null) {
				continue;
			}
			// With a non-null password, the constructor returns after the first entry, leaving the
			// gap and the vertical group unset.
			return;
		}
		container.addContainerGap(172, Short.MAX_VALUE);
		vertical.add(container);
		panelLayout.setVerticalGroup(vertical);
	}
	
	public boolean getCompressible() {
		return compressible;
	}
	public void setCompressible(boolean compressible) {
		this.compressible = compressible;
	}
	public boolean getVerifiable() {
		return verifiable;
	}
	public void setVerifiable(boolean verifiable) {
		this.verifiable = verifiable;
	}
	public boolean getDeletable() {
		return deletable;
	}
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}
	public int getMode() {
		return mode;
	}
	/**
	 * Shared by all panels. The value affects array allocation and layout in later constructions.
	 */
	public static void setPassword(String password) {
		OperationPanel.password = password;
	}
	public static String getPassword() {
		return password;
	}
}
