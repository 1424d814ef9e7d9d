/*
 * Shows one of two things in a single-cell grid: a ValueEditorPanel filled in the background by a
 * ContentLoader, or a centered bold blue label with a message. loadContent and loadBytes record
 * the source and start a loader thread only while the shared loading flag is clear. The loader
 * reaches this panel's private state through the static package accessors at the end of the class.
 * clear, showMessage and showText are synchronized with the load methods, so swapping the editor
 * for a label never interleaves with starting a load.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.BaseDialog;
import pl.com.galmelix.crypto.library.gui.StringCallback;
import pl.com.galmelix.transport.TransportData;

/**
 * Panel containing viewed or edited content.
 */
public class ContentPanel extends JPanel implements ComponentListener {
	private static final long serialVersionUID = 1364847484687278215L;
	/**
	 * Editor currently on screen; set through setContent, and dropped by clear before any label is
	 * shown.
	 */
	private ValueEditorPanel content = null;
	/**
	 * Busy flag handed to ContentLoader through getBusy; while it is set, the load methods only
	 * replace source and start no second loader.
	 */
	private AtomicBoolean loading = new AtomicBoolean(false);
	/**
	 * Last TransportData or byte array passed to a load method, read back by the loader through
	 * getSource.
	 */
	private Object source = null;
	private boolean framed = false;
	private boolean resizable = false;
	private JLabel label = null;
	private StringCallback statusListener = null;
	private BaseDialog owner = null;
	private String title = null;
	/**
	 * Shared across all instances; incremented only by constructors that run while getHolders
	 * returns null.
	 */
	private static int counter;

	private static final String[] TEXTS;

	// decode the string table
	static {
		// Builds the label wrappers: each segment of input has its chars XORed with a mask picked
		// by index modulo 7 and combined with a fixed seed. After each segment, the next char
		// gives the length of the following segment.
		String[] values = new String[2];
		int count = 0;
		String input = "";
		int inputLength = input.length();
		char partLength = 7;
		int position = -1;
		while (true) {
			position++;
			char[] chars = input.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 14;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 50;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 51;
					break;
				case 5:
					mask = 35;
					break;
				default:
					mask = 75;
				}
				chars[index] = (char) (chars[index] ^ (34 ^ mask));
				index++;
			} while (index < chars.length);
			values[count++] = new String(chars).intern();
			if ((position += partLength) < inputLength) {
				partLength = input.charAt(position);
				continue;
			}
			break;
		}
		TEXTS = values;
	}

	/**
	 * Create a content panel.
	 */
	public ContentPanel(boolean direct, boolean fixedSize, BaseDialog parent) {
		pl.com.galmelix.digitalsignature.dialogs.BaseDialog[] holders = ValueEditorPanel.getHolders();
		framed = direct;
		resizable = fixedSize;
		owner = parent;
		initLayout();
		// Replaces the GroupLayout set by initLayout, so the single child added later, such as the
		// label, fills the whole panel.
		setLayout(new GridLayout(1, 1));
		if (holders != null) {
			// The resize listener is registered only when resizable is set, so componentResized
			// commits the editor only for such panels.
			if (resizable)
				addComponentListener(this);
			label = new JLabel();
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			label.setForeground(Color.BLUE);
		}
		if (holders == null) {
			int counter = ContentPanel.counter;
			counter++;
			ContentPanel.counter = counter;
		}
	}

	private void initLayout() {
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 517, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(0, 365, Short.MAX_VALUE)
		);
	}

	public void setTitle(String value) { title = value; }

	/** Load new content into panel. */
	public synchronized void loadContent(TransportData value, int type) {
		// The new source is stored even when a load is already running, and the title goes to the
		// loader as given.
		source = value;
		if (!loading.get())
			new ContentLoader(this, this, type, title)
				.start();
	}

	/** Load new content into panel. */
	public synchronized void loadBytes(byte[] value, int type) {
		// Same path as loadContent, but a raw byte array is stored and the loader gets a null
		// title.
		source = value;
		if (!loading.get())
			new ContentLoader(this, this, type, null)
				.start();
	}

	public synchronized void clear() {
		pl.com.galmelix.digitalsignature.dialogs.BaseDialog[] holders = ValueEditorPanel.getHolders();
		if (holders != null) {
			// With holders present and no editor shown, clear does nothing.
			if (content == null) return;
		}
		// The editor is reset before the reference is dropped, then every child is removed and
		// updateUI redraws the now empty panel.
		content.reset();
		content = null;
		removeAll();
		updateUI();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		pl.com.galmelix.digitalsignature.dialogs.BaseDialog[] holders = ValueEditorPanel.getHolders();
		if (holders != null) {
			if (!resizable) return;
		}
		if (holders != null) {
			if (content == null) return;
		}
		// Commits the editor's current value on every resize event that passes the guards above.
		content.commit();
	}

	@Override
	public void componentMoved(ComponentEvent e) { }

	@Override
	public void componentShown(ComponentEvent e) { }

	@Override
	public void componentHidden(ComponentEvent e) { }

	/** Show message, notify listener. */
	public synchronized void showMessage(String value) {
		// Clearing first resets any shown editor before the label takes its place.
		clear();
		showAndNotify(value);
	}

	/** Show text. */
	public synchronized void showText(String value) {
		clear();
		setLabelText(value);
	}

	private void setLabelText(String value) {
		// The message is placed between two fixed strings from TEXTS, prefix first.
		label.setText(TEXTS[1] + value
			+ TEXTS[0]);
		removeAll();
		add(label);
		updateUI();
	}

	private void showAndNotify(String value) {
		pl.com.galmelix.digitalsignature.dialogs.BaseDialog[] holders = ValueEditorPanel.getHolders();
		setLabelText(value);
		if (holders != null) {
			if (statusListener == null) return;
		}
		// The listener receives the bare message, not the wrapped label text.
		statusListener.accept(value);
	}

	public void setListener(StringCallback value) {
		statusListener = value;
	}

	// accessors

	static AtomicBoolean getBusy(ContentPanel instance) {
		return instance.loading;
	}

	static BaseDialog getOwner(ContentPanel instance) {
		return instance.owner;
	}

	static Object getSource(ContentPanel instance) {
		return instance.source;
	}

	static ValueEditorPanel getContent(ContentPanel instance) {
		return instance.content;
	}

	static String getTitle(ContentPanel instance) {
		return instance.title;
	}

	static ValueEditorPanel setContent(ContentPanel instance, ValueEditorPanel value) {
		return (instance.content = value);
	}

	static boolean isFramed(ContentPanel instance) {
		return instance.framed;
	}
}
