package pl.com.galmelix.crypto.library.gui.request;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.GroupLayout.ParallelGroup;
import org.jdesktop.layout.GroupLayout.SequentialGroup;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.panels.ModeButton;

/**
 * Panel z ponumerowaną listą pozycji dla wybranej operacji.
 */
public class OptionsPanel extends JPanel {
	/**
	 * Utwórz panel dla podanej operacji.
	 * @param operation Czynność do przeprowadzenia
	 */
	public OptionsPanel(OperationType operation, boolean withSign, boolean withKey, boolean withDecrypt) {
		super();
		this.withSign = withSign;
		int j = defaultMode;
		
		BaseDialog[] keys = getCachedKeys();
		this.withKey = withKey;
		this.operation = operation;
		this.withDecrypt = withDecrypt;
		mode = j;
		
		// tablica powstaje tylko, gdy nie ma zapamiętanych kluczy
		if (keys == null) {
			if (operation == OperationType.SIGN) {
				if (isWithSign())
					this.buttons = new ModeButton[4];
				else
					this.buttons = new ModeButton[3];
			}
			else {
				int kk = (withKey ? 1 : 0) + (withDecrypt ? 1 : 0);
				if (isWithSign())
					kk += 2;
				this.buttons = new ModeButton[3 + kk];
			}
		}
			
		j = 0;
		buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[15]));
		infoIndex = j;
		j++;
		if (operation == OperationType.SIGN) {
			buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[10]));
			signIndex = j;
			j++;
		}
		else if (operation == OperationType.VERIFY) {
			buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[5]));
			verifyIndex = j;
			j++;
		}
		else if (operation == OperationType.ENCRYPT) {
			buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[9]));
			encryptIndex = j;
			j++;
		}
		else if (operation == OperationType.DECRYPT) {
			buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[3]));
			decryptIndex = j;
			j++;
		}
		if (isWithSign()) {
			buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[12]));
			certIndex = j;
			j++;
		}

		if (operation != OperationType.VERIFY) {
			buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[2]));
			keyIndex = j;
			j++;
		}
		else {
			if (isWithDecrypt()) {
				buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[13]));
				extraIndex = j;
				j++;
			}
			buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[0]));
			modeIndex = j;
			j++;
			if (isWithSign()) {
				buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[2]));
				keyIndex = j;
				j++;
			}
		}
		if (withKey) {
			buttons[j] = new ModeButton((j + 1) + labels[11] + MessageManager.getMessage(labels[6]));
			optionIndex = j;
			j++;
		}
		
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		ParallelGroup horizontalGroup = layout.createParallelGroup(GroupLayout.LEADING);
		int k = 0;
		while (true) {
			if (k < buttons.length) {
				horizontalGroup.add(buttons[k], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
				k++;
				continue;
			}
			layout.setHorizontalGroup(horizontalGroup);
			break;
		}
		
		ParallelGroup verticalGroup = layout.createParallelGroup(GroupLayout.LEADING);
		SequentialGroup verticalSubGroup = layout.createSequentialGroup();
		k = 0;
		while (true) {
			if (k < buttons.length) {
				verticalSubGroup.add(buttons[k], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
				k++;
				continue;
			}
			verticalSubGroup.addContainerGap(172, Short.MAX_VALUE);
			verticalGroup.add(verticalSubGroup);
			layout.setVerticalGroup(verticalGroup);
			break;
		}

		if (getCachedKeys() == null)
			setCachedKeys(new BaseDialog[3]);
	}
		
	private static BaseDialog[] cachedKeys;
	static {
		setCachedKeys(null);
	}

	private static final String[] labels;
	static {
		String[] strings = new String[16];
		int count = 0;
		char chunk = '\u000e';
		int key = 80;
		String w = "";
		int len = w.length();
		int offs = -1;
		while (true) {
			offs += 1;
			char[] chars = w.substring(offs, offs + chunk).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 103;
						break;
					case 1:
						mask = 30;
						break;
					case 2:
						mask = 3;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 77;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 47;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();

			if ((offs += chunk) < len) {
				chunk = w.charAt(offs);
				continue;
			}
			if (key == 85)
				break;

			// druga część napisów, dekodowana innym kluczem
			w = "";
			len = w.length();
			chunk = '\f';
			offs = -1;
			key = 85;
		}

		labels = strings;
		
		defaultMode = 0;
		modeOne = 1;
		modeTwo = 2;
		
		infoIndex = 0;
		signIndex = 0;
		keyIndex = 0;
		certIndex = 0;
		modeIndex = 0;
		verifyIndex = 0;
		optionIndex = 0;
		encryptIndex = 0;
		decryptIndex = 0;
		extraIndex = -1;
	}

	public static BaseDialog[] getCachedKeys() {
		return cachedKeys;
	}

	public static void setCachedKeys(BaseDialog[] cachedKeys) {
		OptionsPanel.cachedKeys = cachedKeys;
	}
	
	/**
	 * Utwórz panel z czterema pozycjami.
	 * @param defaultMode Tryb panelu
	 */
	public OptionsPanel(final int defaultMode) {
		super();
		mode = defaultMode;
		int i = 0;
		BaseDialog[] keys = getCachedKeys();
		
		buttons = new ModeButton[4];
		i = 0;
		buttons[i] = new ModeButton((i + 1) + labels[7] + MessageManager.getMessage(labels[4]));
		infoIndex = i;
		i++;
		buttons[i] = new ModeButton((i + 1) + labels[11] + MessageManager.getMessage(labels[1]));
		signIndex = i;
		i++;
		buttons[i] = new ModeButton((i + 1) + labels[11] + MessageManager.getMessage(labels[14]));
		certIndex = i;
		i++;
		buttons[i] = new ModeButton((i + 1) + labels[11] + MessageManager.getMessage(labels[8]));
		keyIndex = i;
		i++;
		
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		ParallelGroup horizontalGroup = layout.createParallelGroup(GroupLayout.LEADING);
		i = 0;
		while (true) {
			if (i < buttons.length) {
				horizontalGroup.add(buttons[i], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
				i++;
				if (keys != null)
					break;
				continue;
			}
			layout.setHorizontalGroup(horizontalGroup);
			break;
		}
		ParallelGroup verticalGroup = layout.createParallelGroup(GroupLayout.LEADING);
		SequentialGroup verticalSubGroup = layout.createSequentialGroup();
		i = 0;
		while (i < buttons.length) {
			verticalSubGroup.add(buttons[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			i++;
			if (keys != null)
				return;
		}
		verticalSubGroup.addContainerGap(172, Short.MAX_VALUE);
		verticalGroup.add(verticalSubGroup);
		layout.setVerticalGroup(verticalGroup);
	}

	public boolean isWithKey() {
		return withKey;
	}
	public void setWithKey(boolean e) {
		withKey = e;
	}
	
	public boolean isWithSign() {
		return withSign;
	}
	public void setWithSign(boolean e) {
		withSign = e;
	}
	public int getMode() {
		return mode;
	}

	public boolean isWithDecrypt() {
		return withDecrypt;
	}

	public void setWithDecrypt(boolean withDecrypt) {
		this.withDecrypt = withDecrypt;
	}

	public static int defaultMode, modeOne, modeTwo;
	public static int infoIndex, signIndex, keyIndex, certIndex,
			modeIndex, verifyIndex, optionIndex, encryptIndex,
			decryptIndex, extraIndex;

	/**
	 * Wygenerowane id.
	 */
	private static final long serialVersionUID = 8134990071829194748L;

	private boolean withSign;
	private boolean withKey;
	private boolean withDecrypt;
	private int mode;
	private OperationType operation;
	private ModeButton[] buttons;

	public ModeButton[] getButtons() {
		return buttons;
	}
}
