/*
 * A Swing panel that shows data in a two-column JTable backed by a HexTableModel. The data can
 * come from a file path string, a File or a byte array. Each load closes the previous model,
 * installs a new one and pins the first column at 260 pixels. reset and update only close the
 * current model, and commit does nothing.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;

public class TableViewer extends ValueEditorPanel {

	private static final long serialVersionUID = 1L;

	private JTable table;
	private JScrollPane scrollPane;

	private HexTableModel tableModel = null;

	/**
	 * The renderer is installed after buildLayout because the table is created there; registering
	 * it for Object covers every column.
	 */
	public TableViewer(boolean vertical) {
		super(vertical);
		buildLayout();
		table.setDefaultRenderer(Object.class, new ByteCellRenderer(this));
	}

	private static final String[] columnNames;
	
	// The packed constant holds the encoded names; each name after the first is preceded by its length.
	static {
		String packed = "";
		String[] names = new String[2];
		int count = 0;
		int pieceLength = 7;
		// Starting at -1 lets the increment at the loop top land on 0 for the first piece and step
		// over the length character before each later piece.
		int position = -1;
		while (true) {
			position++;
			names[count++] = decode(packed.substring(position, position + pieceLength));
			position += pieceLength;
			if (position >= packed.length()) {
				break;
			}
			pieceLength = packed.charAt(position);
		}
		columnNames = names;
	}

	// Reverses the XOR encoding of a string constant.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 92;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 64;
					break;
				case 4:
					key = 111;
					break;
				case 5:
					key = 109;
					break;
				default:
					key = 76;
					break;
			}
			// Each character is XORed with 117 combined with a key picked by its index modulo 7,
			// so applying the same step twice restores the input.
			chars[i] = (char) (chars[i] ^ (117 ^ key));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private void buildLayout() {
		{
			scrollPane = new JScrollPane();
			table = new JTable();
			scrollPane.setHorizontalScrollBar(null);
			// Placeholder model of four empty rows with the two names in swapped order; the first
			// setBytes or loadFile replaces it.
			table.setModel(new DefaultTableModel(
				new Object[][] {
					{null, null},
					{null, null},
					{null, null},
					{null, null},
				},
				new String[] {
					columnNames[1], columnNames[0]
				}
			));
			table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			table.setShowHorizontalLines(false);
			scrollPane.setViewportView(table);
		}
		GroupLayout jPanel1Layout = new GroupLayout(this);
		this.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(scrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
		);
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
			.add(scrollPane, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
		);
	}
		
	@Override
	public void reset() {

		// Closes the model but keeps the field pointing at it, so the table still holds the closed
		// model until the next load.
		HexTableModel tm = this.tableModel;
		if(tm != null) {
			tm.close();
		}
	}

	@Override
	public void setValue(String fileName) throws Exception {
		// The string is taken as a file path.
		File file = new File(fileName);
		loadFile(file);
	}
	
	@Override
	public void setBytes(byte[] data, String dataString) throws Exception {

		HexTableModel tm = this.tableModel;
		if(tm != null) {
			tm.close();
		}
		tableModel = new HexTableModel(this, data);
		
		final JTable t = table;
				
		t.setModel(tableModel);
		// setModel rebuilds the columns from the model, so column 0's width must be set again
		// after every load; equal min and max widths stop the user resizing it.
		TableColumn c2 = table.getColumnModel().getColumn(0);
		c2.setMinWidth(260);
		c2.setMaxWidth(260);
		c2.setPreferredWidth(260);
		c2.setWidth(260);

		return;
	}

	@Override
	public void loadFile(File selectedFile) throws Exception {
		{
		HexTableModel tm = this.tableModel;
		if(tm != null) {
			tm.close();
		}
		}
		tableModel = new HexTableModel(this, selectedFile);
				
		final JTable t = table;
				
		t.setModel(tableModel);
		TableColumn c2 = table.getColumnModel().getColumn(0);
		c2.setMinWidth(260);
		c2.setMaxWidth(260);
		c2.setPreferredWidth(260);
		c2.setWidth(260);
	}
	
	public void update() {

	HexTableModel tm = this.tableModel;
	if(tm != null) {
		tm.close();
	}
	}
	
	@Override
	public void commit() {
		return;
	}
}
