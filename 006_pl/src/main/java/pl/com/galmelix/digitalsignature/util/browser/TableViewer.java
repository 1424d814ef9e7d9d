/*
 * Shows the contents of a file or byte array in a two-column JTable backed by ChunkedTableModel,
 * with ByteCellRenderer drawing every Object cell. Each load closes the previous model, installs a
 * new one and pins column 0 to 260 pixels. Before the first load the table shows a 4x2 placeholder
 * model headed by columnNames. commit does nothing, and reset and close only close the current
 * model.
 */
package pl.com.galmelix.digitalsignature.util.browser;

import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.digitalsignature.util.view.ValueEditorPanel;

/**
 * JTable-based file viewer
 * 
 */
public class TableViewer extends ValueEditorPanel {
	private static final long serialVersionUID = 1L;

	/** Current table model */
	private ChunkedTableModel model = null;

	/** Creates new form TableViewer */
	public TableViewer(boolean edit) {
		super(edit);
		initComponents();
		// Set after initComponents because the table is created there; the renderer stays on the
		// table across later model changes.
		table.setDefaultRenderer(Object.class, new ByteCellRenderer(this));
	}

	private void initComponents() {
		scrollPane = new JScrollPane();
		table = new JTable();
		// Without a horizontal scroll bar, AUTO_RESIZE_LAST_COLUMN keeps the columns within the
		// viewport width.
		scrollPane.setHorizontalScrollBar(null);
		// A placeholder of four empty rows that shows the headers until a file is loaded.
		table.setModel(new DefaultTableModel(new Object[][] { { null, null }, { null, null },
				{ null, null }, { null, null } }, new String[] { columnNames[0], columnNames[1] }));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setShowHorizontalLines(false);

		scrollPane.setViewportView(table);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Preferred size is 600x480, and the pane may grow without limit in both directions.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(scrollPane,
				GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(scrollPane,
				GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE));
	}

	/** {@inheritDoc} */
	@Override
	public void setValue(String path) throws Exception {
		loadFile(new File(path));
	}

	/** {@inheritDoc} */
	@Override
	public void setBytes(byte[] bytes, String fileName) throws Exception {
		// The previous model is closed before being replaced, and the field keeps the new one for
		// later closing.
		if (model != null)
			model.close();
		model = new ChunkedTableModel(this, bytes);
		table.setModel(model);
		// setModel rebuilds the column model, so the width of column 0 must be set again after
		// every load; equal minimum and maximum widths stop the user from resizing it.
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setMinWidth(260);
		column.setMaxWidth(260);
		column.setPreferredWidth(260);
		column.setWidth(260);
	}

	/** {@inheritDoc} */
	@Override
	public void loadFile(File file) throws Exception {
		if (model != null)
			model.close();
		model = new ChunkedTableModel(this, file);
		table.setModel(model);
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setMinWidth(260);
		column.setMaxWidth(260);
		column.setPreferredWidth(260);
		column.setWidth(260);
	}

	/** {@inheritDoc} */
	@Override
	public void reset() {
		// The table keeps showing the closed model, and the field is not cleared.
		if (model != null)
			model.close();
	}

	/** Closes the current table model */
	public void close() {
		if (model != null)
			model.close();
	}

	/** {@inheritDoc} */
	@Override
	public void commit() {
	}

	// VARIABLES

	private JTable table;
	private JScrollPane scrollPane;

	// END OF VARIABLES

	// RESOURCES

	private static final String[] columnNames;
	static {
		// Decodes the packed column names; each part after the first is
		// preceded by its length
		String[] names = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 7;
		int pos = -1;
		while (true) {
			pos++;
			// Each part is the partLength characters that follow pos.
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 3;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 96;
					break;
				default:
					mask = 66;
					break;
				}
				// Each character is XORed with 47 XORed with a mask that repeats every 7 positions
				// within the part.
				chars[index] = (char) (chars[index] ^ (47 ^ mask));
				index++;
			} while (index < chars.length);
			names[count++] = new String(chars).intern();
			pos += partLength;
			if (pos >= packedLength)
				break;
			// The character after a part gives the length of the next part.
			partLength = packed.charAt(pos);
		}
		columnNames = names;
	}

	// END OF RESOURCES

}
