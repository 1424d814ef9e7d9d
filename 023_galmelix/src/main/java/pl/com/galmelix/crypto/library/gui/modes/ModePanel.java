/*
 * Builds a vertical column of numbered ModeButtons for choosing an operation mode. It writes into
 * public static fields the array position where each kind of button was placed, so other code can
 * find them by kind. Those fields are shared by all instances, so each constructor overwrites the
 * positions left by the previous one. The four-argument constructor sizes the array from the
 * operation type and enable flags and then adds buttons in a fixed order. The int constructor
 * always builds four buttons. Labels are message keys from a static table, resolved through
 * MessageManager.
 */
package pl.com.galmelix.crypto.library.gui.modes;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.GroupLayout.ParallelGroup;
import org.jdesktop.layout.GroupLayout.SequentialGroup;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.panels.ModeButton;

public class ModePanel extends JPanel {
	/**
	 * Starting value for index in the four-argument constructor.
	 */
	public static int defaultIndex;
	public static int secondIndex;
	public static int thirdIndex;
	
	private int index;

	/**
	 * Sixteen strings: message keys for MessageManager, plus separator text placed after each
	 * button's number.
	 */
	private static final String[] labels;

	private OperationType mode;
	private boolean encryptEnabled;
	private boolean signEnabled;
	private boolean verifyEnabled;
	

	public static int firstButtonIndex;
	public static int signIndex;
	public static int verifyIndex;
	public static int encryptIndex;
	public static int decryptIndex;
	public static int signVerifyIndex;
	public static int helpIndex;
	public static int encryptModeIndex;
	public static int decryptModeIndex;
	public static int extraIndex;



	private static final long serialVersionUID = 8134990071829194748L;
	/**
	 * Set true by the static initializer; both constructors read it to decide how many buttons go
	 * into the layout.
	 */
	private static boolean testing;

	private ModeButton[] buttons;

	public ModeButton[] getButtons() {
		return buttons;
	}

	public ModePanel(OperationType operationKind, boolean encryptEnabled, boolean signEnabled,
			boolean verifyEnabled) {
		this.encryptEnabled = encryptEnabled;
		this.signEnabled = signEnabled;
		mode = operationKind;

		// t is the negation of testing; the array is sized and allocated only while t is false.
		boolean t = ModePanel.isNotTesting();
		this.verifyEnabled = verifyEnabled;
		index = defaultIndex;

		// Three slots as a base, plus extra slots from the enable flags. For example, SIGN with
		// only encryption enabled gives 3 + 1 = 4 slots, filled as first, sign, encrypt and verify
		// at positions 0 to 3.
		int len = 3, i = 0;
		if (operationKind != OperationType.SIGN) {
			if (getSignEnabled() == true) {
				len++;
			}
			if (t != true && getVerifyEnabled() == true) {
				len++;
			}
			if (t != true && getEncryptEnabled() == true) {
				len += 2;
			}
			if (t != true) {
				buttons = new ModeButton[len];
			}
		} else {
			if (getEncryptEnabled() == true && t != true) {
				len++;
			}
			if (t != true)
				buttons = new ModeButton[len];
		}

		// Each label is the button's 1-based position, a separator from labels, and a localized
		// message.
		buttons[i] = new ModeButton((i + 1) + labels[11]
				+ MessageManager.getMessage(labels[6]));
		firstButtonIndex = i;

		i++;
		if (mode == OperationType.SIGN) {
			buttons[i] = new ModeButton((i + 1) + labels[5]
					+ MessageManager.getMessage(labels[7]));
			signIndex = i;
			i++;
		}

		if (mode == OperationType.VERIFY) {
			buttons[i] = new ModeButton((i + 1) + labels[5]
					+ MessageManager.getMessage(labels[12]));
			signVerifyIndex = i;
			i++;
		}

		if (mode == OperationType.ENCRYPT) {
			buttons[i] = new ModeButton((i + 1) + labels[5]
					+ MessageManager.getMessage(labels[15]));
			encryptModeIndex = i;
			i++;
		}

		if (mode == OperationType.DECRYPT) {
			buttons[i] = new ModeButton((i + 1) + labels[5]
					+ MessageManager.getMessage(labels[8]));
			decryptModeIndex = i;
			i++;
		}

		// The encrypt button always comes after the mode-specific button, so its position depends
		// on the mode.
		if (encryptEnabled != false) {
			buttons[i] = new ModeButton((i + 1) + labels[5]
					+ MessageManager.getMessage(labels[13]));
			encryptIndex = i;
			i++;
		}
		
		// Outside VERIFY mode the button at this slot is recorded as verifyIndex. In VERIFY mode,
		// verifyIndex is instead assigned to the encrypt-dependent button below.
		if (mode != OperationType.VERIFY) {
			buttons[i] = new ModeButton((i + 1) + labels[5]
					+ MessageManager.getMessage(labels[2]));
			verifyIndex = i;
			i++;
		} else {
			// extraIndex stays -1 unless a VERIFY panel is built with verify enabled.
			if (getVerifyEnabled() == true) {
				buttons[i] = new ModeButton((i + 1) + labels[5]
						+ MessageManager.getMessage(labels[1]));
				extraIndex = i;
				i++;
			}
		
			buttons[i] = new ModeButton((i + 1) + labels[5]
					+ MessageManager.getMessage(labels[10]));
			decryptIndex = i;
			i++;

			if (encryptEnabled != false) {
				buttons[i] = new ModeButton((i + 1) + labels[5]
						+ MessageManager.getMessage(labels[9]));
				verifyIndex = i;
				i++;
			}
		}

		if (signEnabled != false) {
			buttons[i] = new ModeButton((i + 1) + labels[5]
					+ MessageManager.getMessage(labels[0]));
			helpIndex = i;
			i++;
		}



		final GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		{
			ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.LEADING);
			// When t is true, only the first button is added before the loop breaks.
			for (int j = 0; j < buttons.length; j++) {
				hGroup.add(buttons[j], GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
				if (t)
					break;
			}
			layout.setHorizontalGroup(hGroup);
		}

		{
			ParallelGroup vGroup = layout.createParallelGroup(
					GroupLayout.LEADING);
			SequentialGroup g = layout.createSequentialGroup();
			for (int j = 0; j < buttons.length; j++) {
				g.add(buttons[j], GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
				if (t)
					break;
			}
			// A gap under the buttons, preferred 172 and able to grow to Short.MAX_VALUE, keeps
			// them packed at the top.
			g.addContainerGap(172, Short.MAX_VALUE);
			vGroup.add(g);
			layout.setVerticalGroup(vGroup);
		}
		
		if (ModePanel.getTesting() ){
			ModePanel.setTesting(!t);
		}
	}

	/**
	 * Builds four buttons at fixed positions 0 to 3; type is kept as the index returned by
	 * getIndex.
	 */
	public ModePanel(int type) {
		boolean t = ModePanel.getTesting();
		index = type;
		buttons = new ModeButton[4];

		int i = 0;
		buttons[i] = new ModeButton((i + 1) + labels[5]
				+ MessageManager.getMessage(labels[3]));
		firstButtonIndex = i;

		i++;
		buttons[i] = new ModeButton((i + 1) + labels[5]
				+ MessageManager.getMessage(labels[14]));
		signIndex = i;

		i++;
		buttons[i] = new ModeButton((i + 1) + labels[5]
				+ MessageManager.getMessage(labels[4]));
		encryptIndex = i;

		i++;
		buttons[i] = new ModeButton((i + 1) + labels[5]
				+ MessageManager.getMessage(labels[9]));
		verifyIndex = i;

		i++;

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		{
			ParallelGroup hGroup = layout.createParallelGroup(GroupLayout.LEADING);
			for (int j = 0; j < buttons.length; j++) {
				hGroup.add(buttons[j], GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
				if (!t) break;
				if (t) continue;
				int[] k = new int[5];
				ModePanel.setTesting(k.length == 0);
			}
			layout.setHorizontalGroup(hGroup);
		}

		{
			ParallelGroup vGroup = layout.createParallelGroup(
					GroupLayout.LEADING);
			SequentialGroup g = layout.createSequentialGroup();
			for (int j = 0; j < buttons.length; j++) {
				g.add(buttons[j], GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
				// When testing is false, the constructor returns after the first button, before
				// any vertical group is set.
				if (!t) return;
			}
			g.addContainerGap(172, Short.MAX_VALUE);
			vGroup.add(g);
			layout.setVerticalGroup(vGroup);
		}
	}

	static {
		String[] strings = new String[16];
		int stringIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = 11;
		int offset = -1;
		int keyBase = 83;
		boolean lastPart = false;
		ModePanel.setTesting(true);
		// Decodes the label keys, stored as two XOR-masked parts
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength)
					.toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 28;
					break;
				case 3:
					key = 59;
					break;
				case 4:
					key = 21;
					break;
				case 5:
					key = 12;
					break;
				default:
					key = 66;
					break;
				}
				chars[pos] ^= keyBase ^ key;
				pos++;
			} while (pos < chars.length);
			strings[stringIndex++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 7;
			offset = -1;
			keyBase = 82;
			lastPart = true;
		}
		labels = strings;
		// Resets every shared position to 0, and extraIndex to -1, before any panel is built.
		defaultIndex = 0;
		secondIndex = 1;
		thirdIndex = 2;
		firstButtonIndex = 0;
		signIndex = 0;
		verifyIndex = 0;
		encryptIndex = 0;
		decryptIndex = 0;
		signVerifyIndex = 0;
		helpIndex = 0;
		encryptModeIndex = 0;
		decryptModeIndex = 0;
		extraIndex = -1;
	}

	public boolean getSignEnabled() {
		return signEnabled;
	}

	public void setSignEnabled(boolean signEnabled) {
		this.signEnabled = signEnabled;
	}

	public boolean getEncryptEnabled() {
		return encryptEnabled;
	}

	public void setEncryptEnabled(boolean encryptEnabled) {
		this.encryptEnabled = encryptEnabled;
	}

	public boolean getVerifyEnabled() {
		return verifyEnabled;
	}

	public void setVerifyEnabled(boolean verifyEnabled) {
		this.verifyEnabled = verifyEnabled;
	}

	/**
	 * Returns the mode identifier.
	 * 
	 * @return the mode identifier
	 */
	public int getIndex() {
		// The value from the int constructor, or defaultIndex as it stood when the four-argument
		// constructor ran.
		return index;
	}

	public static void setTesting(boolean testing) {
		ModePanel.testing = testing;
	}

	public static boolean getTesting() {
		return testing;
	}

	public static boolean isNotTesting() {
		return ! getTesting();
	}
}
