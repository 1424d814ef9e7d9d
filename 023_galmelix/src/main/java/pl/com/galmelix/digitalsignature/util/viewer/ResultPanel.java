/*
 * Swing panel that shows a preview or a one-line message in a single full-size slot. loadStream
 * and loadBytes store the input and start a PreviewLoader thread unless busy is set. clear
 * disposes the current controller and empties the panel, and showError and showInfo then display a
 * label, with showError also forwarding to a MessageSink. Most public methods are synchronized on
 * the panel.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.BaseDialog;
import pl.com.galmelix.crypto.library.gui.MessageSink;
import pl.com.galmelix.digitalsignature.common.flow.ControlFlags;
import pl.com.galmelix.transport.Channel;

public class ResultPanel extends JPanel implements ComponentListener {

	private static final long serialVersionUID = 1364847484687278215L;

	/**
	 * The view that currently shows the preview; clear calls its clear and resets this to null,
	 * and resizes call its refresh.
	 */
	private BasePanel controller = null;
	/**
	 * While true, a load only replaces data and starts no new loader.
	 */
	private AtomicBoolean busy = new AtomicBoolean(false);
	private Object data = null;
	private boolean readOnly = false;
	private boolean resizeEnabled = false;
	private JLabel label = null;
	private MessageSink messageSink = null;
	private BaseDialog callback = null;
	private String title = null;

	/**
	 * Text placed before and after every message in the label.
	 */
	private static final String[] texts;

	/**
	 * 
	 * @param readOnly
	 * @param resizeEnabled
	 */
	public ResultPanel(boolean readOnly, boolean resizeEnabled,
		BaseDialog callback) {
		int state = BasePanel.getState();
		this.readOnly = readOnly;
		this.resizeEnabled = resizeEnabled;
		this.callback = callback;
		initLayout();
		// It replaces the GroupLayout just set, so one child fills the whole panel.
		setLayout(new GridLayout(1, 1));
		if (state != 0) {
			if (resizeEnabled) {
				// Resize events reach componentResized only for panels built with resizeEnabled.
				addComponentListener(this);
			}
			label = new JLabel();
			label.setHorizontalAlignment(0);
			// Style 1 is Font.BOLD, and alignment 0 above is SwingConstants.CENTER. The label
			// exists only when getState() is nonzero, and setLabelText needs it.
			label.setFont(label.getFont().deriveFont(1));
			label.setForeground(Color.BLUE);
		}
		if (state == 0) {
			ControlFlags.setFlags(new int[3]);
		}
	}

	private void initLayout() {
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
			GroupLayout.LEADING).add(0, 517, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
			GroupLayout.LEADING).add(0, 365, Short.MAX_VALUE));
	}

	/**
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 
	 * @param data
	 */
	public synchronized void loadStream(Channel data, int flags) {
		this.data = data;
		if (!busy.get()) {
			// The panel passes itself twice and forwards the title set earlier; loadBytes passes
			// null instead.
			PreviewLoader loader = new PreviewLoader(this, this, flags, title);
			loader.start();
		}
	}

	public synchronized void loadBytes(byte[] data, int flags) {
		this.data = data;
		if (!busy.get()) {
			PreviewLoader loader = new PreviewLoader(this, this, flags, null);
			loader.start();
		}
	}

	public synchronized void clear() {
		// Returns early when no controller is present (with offset 0); otherwise the controller is
		// cleared before its components are removed.
		if (BasePanel.getOffset() == 0 && controller == null) {
			return;
		}
		controller.clear();
		controller = null;
		removeAll();
		updateUI();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		if (BasePanel.getOffset() != 0 || resizeEnabled) {
			// Refreshes the controller so the preview matches the new size.
			if (BasePanel.getOffset() != 0 || controller != null) {
				controller.refresh();
			}
		}
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		/* blank */
	}

	@Override
	public void componentShown(ComponentEvent e) {
		/* blank */
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		/* blank */
	}

	/**
	 * 
	 * @param message
	 */
	public synchronized void showError(String message) {
		// The old preview is removed first so that the label is the only child.
		clear();
		showAndNotify(message);
	}

	/**
	 * 
	 * @param message
	 */
	public synchronized void showInfo(String message) {
		clear();
		setLabelText(message);
	}

	/**
	 * 
	 * @param message
	 */
	private void setLabelText(String message) {
		// Wraps the message in the two texts, then replaces all children with the label and
		// repaints via updateUI.
		label.setText(new StringBuilder()
			.append(ResultPanel.texts[0])
			.append(message)
			.append(ResultPanel.texts[1])
			.toString());
		removeAll();
		add(label);
		updateUI();
	}

	/**
	 * 
	 * @param message
	 */
	private void showAndNotify(String message) {
		int state = BasePanel.getState();
		setLabelText(message);
		// Besides the label, the message also goes to the sink set through setMessageSink.
		if (state == 0 || messageSink != null) {
			messageSink.showMessage(message);
		}
	}

	/**
	 * 
	 * @param messageSink
	 */
	public void setMessageSink(MessageSink messageSink) {
		this.messageSink = messageSink;
	}

	static {
		// Builds texts the same way as the other tables: parts of s, each later length read from
		// the char after the previous part, chars XORed with an index-modulo-7 key.
		String[] values = new String[2];
		int count = 0;
		String s = "";
		int length = s.length();
		int partLength = 6;
		int pos = -1;
		while (true) {
			pos++;
			char[] c = s.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				c[index] = (char) (c[index] ^ (93 ^ (index % 7 != 0 ? index % 7 != 1 ? index % 7 != 2 ? index % 7 != 3 ? index % 7 != 4 ? index % 7 != 5 ? 90 : 76 : 45 : 53 : 1 : 84 : 97)));
				index++;
			} while (index < c.length);
			values[count++] = new String(c).intern();
			pos += partLength;
			if (pos >= length) {
				break;
			}
			partLength = s.charAt(pos);
		}
		texts = values;
	}

}
