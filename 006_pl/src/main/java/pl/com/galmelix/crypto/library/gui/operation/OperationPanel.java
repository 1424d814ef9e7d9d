package pl.com.galmelix.crypto.library.gui.operation;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.dialog.BaseDialog;

public class OperationPanel extends JPanel {
	/**
	 * options getter
	 */
	public CertificateView[] getOptions() {
		return options;
	}

	public static int startIndex = 0, secondIndex = 1, thirdIndex = 2,
			firstItemIndex = 0, signIndex = 0, checkIndex = 0,
			boolOptionIndex = 0, hashIndex = 0, verifyIndex = 0, extraIndex = 0,
			encryptIndex = 0, decryptIndex = 0, noOptionIndex = -1;
	private int index;
	private boolean signEnabled;
	private boolean verifyEnabled;
	private boolean decryptEnabled;
	private OperationType mode;

	private static final long serialVersionUID = 8134990071829194748L;

	private CertificateView[] options;

	private static boolean layoutReady = false;
	private static final String[] labelKeys;

	/**
	 * The constructor. Sets up the set of options for the given operation
	 * mode
	 */
	public OperationPanel(OperationType mode, boolean signEnabled,
			boolean verifyEnabled, boolean decryptEnabled) {
		boolean cfl = getLayoutReady();
		this.signEnabled = signEnabled;
		this.verifyEnabled = verifyEnabled;
		this.mode = mode;
		this.decryptEnabled = decryptEnabled;
		index = startIndex;
		int i = 3;
		if (mode != OperationType.SIGN) {
			if (verifyEnabled) {
				i++;
			}
			if (decryptEnabled) {
				i++;
			}
			if (signEnabled) {
				i += 2;
			}
		} else if (signEnabled) {
			i++;
		}
		if (!cfl)
			options = new CertificateView[i];
		i = 0;
		options[i++] = new CertificateView(i + labelKeys[0]
				+ MessageManager.getMessage(labelKeys[5]));
		firstItemIndex = i - 1;
		if (mode == OperationType.SIGN && !cfl) {
			options[i] = new CertificateView(i + 1 + labelKeys[0]
					+ MessageManager.getMessage(labelKeys[13]));
			signIndex = i++;
		}
		if (mode == OperationType.VERIFY && !cfl) {
			options[i] = new CertificateView(i + 1 + labelKeys[0]
					+ MessageManager.getMessage(labelKeys[2]));
			verifyIndex = i++;
		}
		if (mode == OperationType.ENCRYPT && !cfl) {
			options[i] = new CertificateView(i + 1 + labelKeys[0]
					+ MessageManager.getMessage(labelKeys[8]));
			encryptIndex = i++;
		}
		if (mode == OperationType.DECRYPT && !cfl) {
			options[i] = new CertificateView(i + 1 + labelKeys[0]
					+ MessageManager.getMessage(labelKeys[11]));
			decryptIndex = i++;
		}
		if (signEnabled && !cfl) {
			options[i] = new CertificateView(i + 1 + labelKeys[0]
					+ MessageManager.getMessage(labelKeys[12]));
			boolOptionIndex = i++;
		}
		if (mode == OperationType.VERIFY || cfl) {
			if (decryptEnabled && !cfl) {
				options[i] = new CertificateView(i + 1 + labelKeys[0]
						+ MessageManager.getMessage(labelKeys[9]));
				noOptionIndex = i++;
			}
			options[i] = new CertificateView(i + 1 + labelKeys[0]
					+ MessageManager.getMessage(labelKeys[14]));
			hashIndex = i++;
			if (signEnabled && !cfl) {
				options[i] = new CertificateView(i + 1 + labelKeys[0]
						+ MessageManager.getMessage(labelKeys[7]));
				checkIndex = i++;
			}
		} else {
			options[i] = new CertificateView(i + 1 + labelKeys[0]
					+ MessageManager.getMessage(labelKeys[7]));
			checkIndex = i++;
		}
		if (verifyEnabled && !cfl) {
			options[i] = new CertificateView(i + 1 + labelKeys[0]
					+ MessageManager.getMessage(labelKeys[15]));
			extraIndex = i++;
		}
		GroupLayout gl = new GroupLayout(this);
		this.setLayout(gl);
		GroupLayout.ParallelGroup w = gl.createParallelGroup(GroupLayout.LEADING);
		i = 0;
		for (;;) {
			if (i >= options.length)
				break;
			w.add(options[i], GroupLayout.DEFAULT_SIZE,
					GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
			i++;
			if (cfl)
				break;
		}
		gl.setHorizontalGroup(w);
		w = gl.createParallelGroup(GroupLayout.LEADING);
		GroupLayout.SequentialGroup sg = gl.createSequentialGroup();
		i = 0;
		for (;;) {
			if (i >= options.length)
				break;
			sg.add(options[i], GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			i++;
			if (cfl)
				break;
		}
		sg.addContainerGap(172, Short.MAX_VALUE);
		w.add(sg);
		gl.setVerticalGroup(w);
		if (BaseDialog.getInstances() != null)
			setLayoutReady(!cfl);
	}

	/**
	 * The constructor. Sets up a fixed set of four options
	 * 
	 * @param indx
	 *            value returned by {@link #getIndex()}
	 */
	public OperationPanel(int indx) {
		this.index = indx;
		options = new CertificateView[4];
		int i = 0;
		options[i++] = new CertificateView(i + labelKeys[6]
				+ MessageManager.getMessage(labelKeys[4]));
		firstItemIndex = i - 1;
		options[i] = new CertificateView(i + 1 + labelKeys[0]
				+ MessageManager.getMessage(labelKeys[10]));
		signIndex = i++;
		boolean opl = getLayoutPending();
		options[i] = new CertificateView(i + 1 + labelKeys[0]
				+ MessageManager.getMessage(labelKeys[3]));
		boolOptionIndex = i++;
		options[i] = new CertificateView(i + 1 + labelKeys[0]
				+ MessageManager.getMessage(labelKeys[1]));
		checkIndex = i++;
		GroupLayout gl = new GroupLayout(this);
		this.setLayout(gl);
		GroupLayout.ParallelGroup pg = gl.createParallelGroup(GroupLayout.LEADING);
		for (int p = 0; p < options.length; p++) {
			pg.add(options[p], GroupLayout.DEFAULT_SIZE,
					GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
			if (!opl)
				break;
			if (opl)
				continue;
			BaseDialog.setInstances(new BaseDialog[3]);
		}
		gl.setHorizontalGroup(pg);
		pg = gl.createParallelGroup(GroupLayout.LEADING);
		GroupLayout.SequentialGroup sg = gl.createSequentialGroup();
		for (i = 0; i < options.length; i++) {
			sg.add(options[i], GroupLayout.PREFERRED_SIZE,
					GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
			if (!opl)
				return;
			if (!opl)
				break;
		}
		sg.addContainerGap(172, Short.MAX_VALUE);
		pg.add(sg);
		gl.setVerticalGroup(pg);
	}

	/**
	 * verifyEnabled getter
	 */
	public boolean getVerifyEnabled() {
		return verifyEnabled;
	}

	/**
	 * verifyEnabled setter
	 */
	public void setVerifyEnabled(boolean verifyEnabled) {
		this.verifyEnabled = verifyEnabled;
	}

	/**
	 * signEnabled getter
	 */
	public boolean getSignEnabled() {
		return signEnabled;
	}

	/**
	 * signEnabled setter
	 */
	public void setSignEnabled(boolean signEnabled) {
		this.signEnabled = signEnabled;
	}

	/**
	 * decryptEnabled getter
	 */
	public boolean getDecryptEnabled() {
		return decryptEnabled;
	}

	/**
	 * decryptEnabled setter
	 */
	public void setDecryptEnabled(boolean decryptEnabled) {
		this.decryptEnabled = decryptEnabled;
	}

	/**
	 * index field getter
	 */
	public int getIndex() {
		return index;
	}

	public static void setLayoutReady(boolean alt) {
		layoutReady = alt;
	}

	public static boolean getLayoutReady() {
		return layoutReady;
	}

	public static boolean getLayoutPending() {
		if (!getLayoutReady())
			return true;
		return false;
	}

	static {
		// decodes the label keys from two encoded blocks, chunk by chunk
		String[] appendable = new String[16];
		int v = 0;
		int u = "".length();
		int t = -1;
		char s = '\u0002';
		String m = "";
		setLayoutReady(false);
		int base = 67;
		while (true) {
			t++;
			char[] ca = m.substring(t, t + s).toCharArray();
			int i = 0;
			do {
				int k;
				switch (i % 7) {
				case 0:
					k = 38;
					break;
				case 1:
					k = 62;
					break;
				case 2:
					k = 6;
					break;
				case 3:
					k = 77;
					break;
				case 4:
					k = 125;
					break;
				case 5:
					k = 61;
					break;
				default:
					k = 67;
					break;
				}
				ca[i] = (char) (ca[i] ^ (base ^ k));
				i++;
			} while (i < ca.length);
			appendable[v++] = new String(ca).intern();
			if ((t += s) < u) {
				s = m.charAt(t);
			} else if (base == 67) {
				m = "";
				u = "".length();
				s = '\u000e';
				t = -1;
				base = 79;
			} else
				break;
		}
		labelKeys = appendable;
	}
}
