/*
 * Keeps rows of JLabel arrays, each exactly as long as the column list, as a non-editable table
 * whose cells are the labels themselves. Rows can be reordered by the text of one column.
 */
package pl.com.galmelix.ui;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

public class LabelTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1484995179049099182L;

	private String[] columnNames = null;
	private ArrayList<JLabel[]> rows = null;
	
	public LabelTableModel(String[] columnNames) {
		// A null or empty column list is rejected, so getColumnCount is never zero.
		if (columnNames != null && columnNames.length != 0) {
			this.columnNames = columnNames;
			rows = new ArrayList<JLabel[]>();
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	public void addRow(JLabel[] row) {
		// A row of the wrong length is rejected, so getValueAt can index any column of any row.
		if (row != null && row.length == columnNames.length) {
			rows.add(row);
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public int getRowCount() {
		return rows.size();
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
		return rows.get(rowIndex)[columnIndex]; 
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return JLabel.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public void clear(){
		rows.clear();
	}

	// bubble sort of the rows by the text of the given column
	public void sortByColumn(int columnIndex) {
		boolean changed;
		do {
			changed = false;
			// A swap happens only when compareTo is positive, so rows with equal text keep their
			// order. With no rows or one row, no comparison is made. A label with null text
			// throws.
			for (int i = 0; i < rows.size() - 1; i++) {
				JLabel[] row1 = rows.get(i);
				JLabel[] row2 = rows.get(i + 1);
				JLabel label1 = row1[columnIndex];
				JLabel label2 = row2[columnIndex];
				int k = label1.getText().compareTo(label2.getText());
				if (k > 0) {
					rows.set(i, row2);
					rows.set(i + 1, row1);
					changed = true;
				}
			}
		} while (changed);
	}
}
