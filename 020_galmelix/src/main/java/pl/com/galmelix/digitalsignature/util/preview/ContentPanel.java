package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pl.com.galmelix.crypto.library.gui.CryptoBaseDialog;
import pl.com.galmelix.crypto.library.gui.StatusListener;
import pl.com.galmelix.transport.TransportData;

public class ContentPanel extends JPanel implements ComponentListener {
	private static final long serialVersionUID = 1364847484687278215L;

	private FilePanel content = null;
	private AtomicBoolean busy = new AtomicBoolean(false);
	private Object pending = null;
	private boolean titled = false;
	private boolean relayoutOnResize = false;
	private JLabel label = null;
	private StatusListener statusListener = null;
	private CryptoBaseDialog dialog;

	private String fileName = null;

	public ContentPanel(boolean titled, boolean relayoutOnResize,
			CryptoBaseDialog dialog) {
		this.titled = titled;
		this.relayoutOnResize = relayoutOnResize;
		this.dialog = dialog;

		initComponents();

		setLayout(new GridLayout(1, 1));

		if (relayoutOnResize)
			addComponentListener(this);

		label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setForeground(Color.BLUE);

	}

	/** Called from the constructor to lay out the empty form.
	 */
	private void initComponents() {

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(0, 517, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(0, 365, Short.MAX_VALUE)
				);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public synchronized void showAsync(TransportData data, int size) {
		pending = data;
		if (!busy.get())
			new ShowThread(this, this, size, fileName).start();
	}

	public synchronized void showBytes(byte[] data, int size) {
		pending = data;
		if (!busy.get())
			new ShowThread(this, this, size, null).start();
	}

	public synchronized void reset() {
		if (content == null)
			return;

		content.reset();
		content = null;
		removeAll();
		updateUI();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		if (!relayoutOnResize)
			return;

		if (content == null)
			return;

		content.refresh();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	public synchronized void showStatus(String message) {
		reset();
		displayStatus(message);
	}

	public synchronized void showNotice(String message) {
		reset();
		displayLabel(message);
	}

	private void displayLabel(String message) {
		label.setText(strs[0] + message + strs[1]);
		removeAll();
		add(label);
		updateUI();
	}

	private void displayStatus(String message) {
		displayLabel(message);
		if (statusListener == null)
			return;

		statusListener.showStatus(message);
	}

	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	static AtomicBoolean getBusy(ContentPanel obj) {
		return obj.busy;
	}

	static CryptoBaseDialog getDialog(ContentPanel obj) {
		return obj.dialog;
	}

	static Object getPending(ContentPanel obj) {
		return obj.pending;
	}

	static FilePanel getContent(ContentPanel obj) {
		return obj.content;
	}

	static String getFileName(ContentPanel obj) {
		return obj.fileName;
	}

	static boolean isTitled(ContentPanel obj) {
		return obj.titled;
	}

	static void setContent(ContentPanel obj, FilePanel content) {
		obj.content = content;
	}

	// Entries are stored back to back, each followed by the length of the next one;
	// every character is masked with the key and a repeating seven-value pattern.
	private static void decodeStrings(String data, int length, int key, String[] target) {
		int index = 0;
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 115;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 99;
					break;
				case 5:
					mask = 114;
					break;
				default:
					mask = 13;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);

			target[index++] = new String(chars).intern();

			pos += length;
			if (pos >= data.length())
				return;
			length = data.charAt(pos);
			pos++;
		}
	}

	private static final String[] strs = new String[2];
	static
	{
		decodeStrings("", '\u0006', 86, strs);
	}
}
