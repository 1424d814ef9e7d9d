package pl.com.galmelix.digitalsignature.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.crypto.library.container.UriConfig;

/**
 * The rows of {@link SignatureTablePanel}'s table: one file's URIs a row, in three columns. Each
 * cell holds the row's {@link UriConfig}; the panel's {@link ValueCellRenderer} shows the column's
 * URI of it (in no part; written from the panel's and the renderer's calls).
 */
class Content extends AbstractTableModel {

	private final List<UriConfig> items = new ArrayList<UriConfig>();

	Content(SignatureTablePanel owner) {
	}

	public void clear() {
		items.clear();
		fireTableDataChanged();
	}

	public void addItems(List<UriConfig> files) {
		items.addAll(files);
		fireTableDataChanged();
	}

	public int getRowCount() {
		return items.size();
	}

	public int getColumnCount() {
		return 3;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return items.get(rowIndex);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return UriConfig.class;
	}
}
