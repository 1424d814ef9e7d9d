/*
 * Holds a growing list of File objects as a read-only table with three columns, named by the
 * constructor's size, type and name strings. Every column of a row returns the same File, and the
 * column class is File. The validator's error messages are decoded once, when the class loads.
 */
package pl.com.galmelix.ui;

import java.io.File;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import pl.com.galmelix.util.ParameterValidator;


public class FileTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -6144742505831801245L;
	
	private static final String[] messages;

	private String[] columnNames = null;
	private ArrayList<File> files = null;
	
	public FileTableModel(String size, String type, String name) {
		// Message indexes are 1, 0, 2, while the arguments are in size, type, name order.
		ParameterValidator.assertNotNull(messages[1], (Object) size);
		ParameterValidator.assertNotNull(messages[0], (Object) type);
		ParameterValidator.assertNotNull(messages[2], (Object) name);
		
		this.columnNames = new String[]{size, type, name};
		this.files = new ArrayList<File>();
	}
	
	public void addFile(File file) {
		// null files are skipped, so every stored row is non-null.
		if (file != null){
			files.add(file);
		}
	}
	
	public void addFiles(File[] files) {
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				addFile(files[i]);
			}
		}
	}
	
	@Override
	public int getRowCount() {
		return files.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The column index is ignored, and an index outside the list throws.
		return files.get(rowIndex); 
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return File.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public void clear() {
		files.clear();
	}
	
	static {
		// decode the messages; each following part starts with its length
		String srcString = "";
		int k = -1;
		int length = srcString.length();
		int step = 13;
		String[] temps = new String[3];
		int i = 0;
		while (true) {
			k++;
			char c[] = srcString.substring(k, k + step).toCharArray();
			int a = 0;
			do {
				int j = 76;
				switch (a % 7) {
				case 0:
					j = 5;
					break;
				case 1:
					j = 57;
					break;
				case 2:
					j = 32;
					break;
				case 3:
					j = 79;
					break;
				case 4:
					j = 103;
					break;
				case 5:
					j = 123;
					break;
				}
				c[a] = (char) (c[a] ^ (83 ^ j));
				a++;
			} while (a < c.length);
			// Only three slots exist, one for each message used by the constructor.
			temps[i++] = new String(c).intern();
			k += step;
			if (k >= length) {
				break;
			}
			step = srcString.charAt(k);
		}

		messages = temps;
	}
}
