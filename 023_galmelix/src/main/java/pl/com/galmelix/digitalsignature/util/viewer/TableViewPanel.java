/*
 * Shows loaded data in a two-column JTable inside a scroll pane sized by GroupLayout. The headers
 * come from the statically built columnNames, and cells are drawn by ByteTableCellRenderer. Until
 * the first load, the table holds a four-row placeholder model. loadText, loadFile and
 * loadSignature each close any current DataTableModel before installing a new one, then pin the
 * first column at 260 pixels.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;

public class TableViewPanel extends BasePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled once by the static block. buildUi reads index 1 as the first header and index 0 as
	 * the second, so it needs at least two entries.
	 */
	private static final String[] columnNames;

	private JScrollPane scrollPane;

	private JTable table;

    private static final int TABLE_WIDTH = 600;
    private static final int TABLE_HEIGHT = 480;


    /**
     * Null until the first load. clear, refreshModel and both load methods close it, but only the
     * load methods replace it.
     */
    private DataTableModel model = null;

	// decode the column names: chunks prefixed by their length, each char
	// XORed with the key and a rotating mask
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Only the first chunk has a fixed length; each later length is read from the character
		// that follows the previous chunk.
		int chunkLength = 7;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 20;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 93;
					break;
				case 5:
					mask = 99;
					break;
				default:
					mask = 111;
					break;
				}
				// The mask cycles on index mod 7, so position 7 reuses the mask for position 0,
				// and index restarts at zero for every chunk.
				chars[index] = (char) (chars[index] ^ (125 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			// After a chunk at 0..6, offset becomes 7 and the length is read at 7; the offset++ at
			// the loop top then starts the next chunk at 8.
			offset += chunkLength;
			if (offset >= packedLength) {
				break;
			}
			chunkLength = packed.charAt(offset);
		}
		columnNames = decoded;
	}

	public TableViewPanel(boolean view_state) {
		super(view_state);

		buildUi();

        // Registered after buildUi because the table does not exist before it; the renderer
        // receives this panel.
        table.setDefaultRenderer(Object.class, new ByteTableCellRenderer(this));
	}

    private void buildUi() {
		scrollPane = new JScrollPane();

		table = new JTable();
        scrollPane.setHorizontalScrollBar(null);
		// Placeholder rows until a load replaces the model; the headers list columnNames[1] before
		// columnNames[0].
		table.setModel(new DefaultTableModel(new Object[][] {
				{ null, null },
				{ null, null },
				{ null, null },
				{ null, null }, }, new String[] {
				columnNames[1], columnNames[0] }));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setShowHorizontalLines(false);
		scrollPane.setViewportView(table);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		//Create the parallel group for the horizontal axis.
		GroupLayout.ParallelGroup hGroup =
		 layout.createParallelGroup(GroupLayout.LEADING);

		 //Add the scroll pane to the parallel group.
		 hGroup.add(scrollPane, GroupLayout.DEFAULT_SIZE, 
				 TABLE_WIDTH, Short.MAX_VALUE);

		 layout.setHorizontalGroup(hGroup);

		 GroupLayout.ParallelGroup vGroup =
				 layout.createParallelGroup(GroupLayout.LEADING);

		 // add scroll pane
		 vGroup.add(scrollPane, GroupLayout.DEFAULT_SIZE, 
				 TABLE_HEIGHT, Short.MAX_VALUE);

		 layout.setVerticalGroup(vGroup);
		 
	}

	@Override
	public void refresh() {

	}

	@Override
	public void clear() {
		// Closes the model but keeps the reference, so the table still points at it.
		if (this.model != null) {
			this.model.close();
		}
	}

	@Override
	public void loadText(String text) throws Exception {
		// The text is treated as a file path and handled exactly like loadFile.
		File file = new File(text);
		loadFile(file);
	}

	@Override
	public void loadSignature(byte[] bytes, String text) throws Exception {
		if (this.model != null) {
			this.model.close();
		}
		this.model = new DataTableModel(this, bytes);
		this.table.setModel(model);

		// Width is set after setModel because installing a model rebuilds the columns; equal min,
		// max and preferred values fix the column at 260.
		TableColumn column = this.table.getColumnModel().getColumn(0);
		column.setMinWidth(260);
		column.setMaxWidth(260);
		column.setPreferredWidth(260);
		column.setWidth(260);
	}

	@Override
	public void loadFile(File file) throws Exception {
		if (this.model != null) {
			this.model.close();
		}
		this.model = new DataTableModel(this, file);
		this.table.setModel(model);
		TableColumn column = this.table.getColumnModel().getColumn(0);
		column.setMinWidth(260);
		column.setMaxWidth(260);
		column.setPreferredWidth(260);
		column.setWidth(260);
	}

	public void refreshModel() {
		if (this.model != null) {
			this.model.close();
		}
	}
}
