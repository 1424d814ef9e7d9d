/*
 * Swing panel that shows either loaded document content or a centered bold blue message.
 * loadStream and loadBytes store the source and start a ContentLoader thread that is given this
 * panel; the package-level static accessors let that code read the source, name, host and loading
 * flag and set content. clear, showMessage and showText replace whatever is shown, and the
 * synchronized methods share the panel's monitor, so starting a load and clearing never
 * interleave. Resizes are passed on to the content when resizeListening is set.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.AbstractCertificateDialog;
import pl.com.galmelix.crypto.library.gui.MessageListener;
import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;
import pl.com.galmelix.transport.SignatureFile;

public class StatusPanel extends JPanel implements ComponentListener {

	private static final long serialVersionUID = 1364847484687278215L;

	private AbstractCertificateDialog host;

	/**
	 * Either byte[] or SignatureFile
	 */
	private Object source;

	/**
	 * currently displayed content, if any
	 */
	private DigitalSignaturePanel content;

	private AtomicBoolean loading;

	private boolean fixedSize;

	private boolean resizeListening;

	private String name;

	public StatusPanel(boolean fixedSize, boolean resizeListening, AbstractCertificateDialog host) {
		loading = new AtomicBoolean(false);

		source = null;
		content = null;

		this.messageLabel = null;
		this.messageListener = null;

		this.name = null;

		this.fixedSize = fixedSize;
		this.resizeListening = resizeListening;

		this.host = host;

		initLayout();

		// This replaces the GroupLayout set by initLayout, so a single child such as messageLabel
		// fills the whole panel.
		setLayout(new GridLayout(1, 1));

		if (DigitalSignaturePanel.isInitialized()) {
			// The listener is registered only when resizeListening is true, so componentResized is
			// called only in that case.
			if (resizeListening) {
				addComponentListener(this);
			}

			messageLabel = new JLabel();
			messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
			messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
			messageLabel.setForeground(Color.BLUE);
		} else {
			BaseDialog.setSharedStrings(new String[2]);
		}

	}

	private void initLayout() {

		GroupLayout centralPanelLayout = new GroupLayout(this);
		setLayout(centralPanelLayout);
		centralPanelLayout.setHorizontalGroup(
			centralPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 517, Short.MAX_VALUE)
		);
		centralPanelLayout.setVerticalGroup(
			centralPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(0, 365, Short.MAX_VALUE)
		);
	}

	public void setDocumentName(String name) {
		this.name = name;
	}

	public synchronized void loadStream(SignatureFile td, int formatType) {

		this.source = td;

		// While loading is true only source is replaced and no second ContentLoader starts.
		if (!loading.get()) {
			new ContentLoader(this, this, formatType, name).start();
		}
	}

	public synchronized void loadBytes(byte[] data, int formatType) {

		this.source = data;

		if (!loading.get()) {
			// Byte input is loaded without a document name, unlike loadStream.
			new ContentLoader(this, this, formatType, null).start();
		}
	}

	public synchronized void clear() {
		// content.reset() runs before the reference is dropped; then all children are removed and
		// updateUI repaints the empty panel.
		if (DigitalSignaturePanel.isUninitialized()
			|| content != null) {
			content.reset();
			content = null;

			removeAll();

			updateUI();
		}
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		if (!DigitalSignaturePanel.isInitialized()
			|| (resizeListening
				&& content != null)) {
			content.refresh();
		}
	}

	public void componentShown(ComponentEvent e) {
	}

	// message panel

	private JLabel messageLabel;

	/**
	 * Unlike showText, this also notifies messageListener after the label is shown.
	 */
	public synchronized void showMessage(String message) {
		clear();

		displayAndNotify(message);
	}

	public synchronized void showText(String message) {
		clear();

		setLabelText(message);
	}

	private void setLabelText(String message) {
		// The message is wrapped between the two decoded texts in reverse table order, and then
		// the label replaces any other child.
		messageLabel.setText(texts[1] + message + texts[0]);
		removeAll();
		add(messageLabel);
		updateUI();
	}

	private MessageListener messageListener;

	private void displayAndNotify(String message) {
		setLabelText(message);

		if (DigitalSignaturePanel.isUninitialized()
			|| messageListener != null) {

			messageListener.messageShown(message);
		}
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * These static accessors give other classes in this package, such as the ContentLoader started
	 * above, access to private state without public getters.
	 */
	static AtomicBoolean getLoading(StatusPanel p) {
		return p.loading;
	}

	static AbstractCertificateDialog getHost(StatusPanel p) {
		return p.host;
	}

	static Object getSource(StatusPanel p) {
		return p.source;
	}

	static DigitalSignaturePanel getContent(StatusPanel p) {
		return p.content;
	}

	static String getName(StatusPanel p) {
		return p.name;
	}

	static DigitalSignaturePanel setContent(StatusPanel p, DigitalSignaturePanel c) {
		return p.content = c;
	}

	static boolean isFixedSize(StatusPanel p) {
		return p.fixedSize;
	}

	private static final String[] texts;

	static {
		texts = unpack("", 7, new String[2]);
	}

	/**
	 * Decodes the packed string table: the first chunk has the given length,
	 * every further chunk is preceded by a char holding its length.
	 */
	private static String[] unpack(String packed, int chunkLength, String[] target) {
		int count = 0;
		int offset = 0;
		while (true) {
			char[] c = packed.substring(offset, offset + chunkLength).toCharArray();
			int i = 0;
			do {
				c[i] = (char) (c[i] ^ (114 ^ mask(i)));
			} while (++i < c.length);
			target[count++] = new String(c).intern();
			offset += chunkLength;
			if (offset >= packed.length()) {
				return target;
			}
			chunkLength = packed.charAt(offset++);
		}
	}

	private static int mask(int i) {
		switch (i % 7) {
		case 0:
			return 42;
		case 1:
			return 34;
		case 2:
			return 115;
		case 3:
			return 73;
		case 4:
			return 39;
		case 5:
			return 98;
		default:
			return 124;
		}
	}

}
