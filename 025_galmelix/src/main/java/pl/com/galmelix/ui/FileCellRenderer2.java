/*
 * Renders File values in a JList as an opaque label showing either the file name or the system
 * display name, in the list's normal or selection colours. Icons come from a FileSystemView
 * obtained from a new JFileChooser. The renderer counts its own calls and restarts the count when
 * the model's hashCode changes, so the first pass over the rows draws no icons.
 */
package pl.com.galmelix.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.filechooser.FileSystemView;

public class FileCellRenderer2 extends JLabel implements ListCellRenderer {
	private static final long serialVersionUID = -5361615331955472405L;
	
	/**
	 * Counts calls since the last change of the model's hashCode.
	 */
	private int row = 0;
	private int modelHash = 0;
	private boolean showSystemName = false;
	private FileSystemView fileSystemView = null;
	
	private static final String notFileMessage;
	
	static {
		// decode the message text
		char[] c = "".toCharArray();
		int k = 0;
		do {
			int j = 52;
			switch (k % 7) {
			case 0: j = 87; break;
			case 1: j = 21; break;
			case 2: j = 57; break;
			case 3: j = 16; break;
			case 4: j = 55; break;
			case 5: j = 33; break;
			}
			// Each char is XORed with a key that cycles through seven values by position modulo 7.
			c[k] = (char) (c[k] ^ (86 ^ j));
			k++;
		} while (k < c.length);
		notFileMessage = new String(c).intern();
	}
	
	public FileCellRenderer2() {
		this(false);
	}
	
	public FileCellRenderer2(boolean showSystemName) {
		this.showSystemName = showSystemName;
		setOpaque(true);

		// get the user's default FileSystemView
		fileSystemView = (new JFileChooser()).getFileSystemView();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean selected, boolean hasFocus) {
		// null fails this test as well, so null values also throw.
		if (!(value instanceof File)) {
			throw new IllegalArgumentException(notFileMessage);
		}
		
		int m = list.getModel().hashCode();
		if (m != modelHash) {
			row = 0;
			modelHash = list.getModel().hashCode();
		}
		row ++;
		
		// get the selected color
		if (selected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		File file = (File) value;
		if (showSystemName) {
			String n = file.getName();
			String sd = fileSystemView.getSystemDisplayName(file);
			// If the name starts with the display name, the rest of the name is appended: name
			// report.txt and display name report give report.txt.
			if (n != null && n.length() > 0 && n.startsWith(sd)) {
				sd = sd + n.substring(sd.length());
			}
			setText(sd);
		} else {
			setText(file.getName());
		}
		try {
			// With 3 rows, calls 1 to 3 set no icon and calls from 4 on set the system icon.
			if (row > list.getModel().getSize()) {
				setIcon(fileSystemView.getSystemIcon(file));
			} else {
				setIcon(null);
			}
		} catch (Throwable e) {
			// no icon when the system icon cannot be read
			setIcon(null);
		}

		return this;
	}
}
