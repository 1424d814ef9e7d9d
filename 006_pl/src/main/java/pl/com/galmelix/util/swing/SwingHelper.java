package pl.com.galmelix.util.swing;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableColumn;

public class SwingHelper {

	private SwingHelper() {
	}

	/** Expands every node of the tree. */
	public static void showAllNodes(JTree tree) {
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	/** Fixes the width of one column of the table. */
	public static void setWidth(JTable table, int column, int width) {
		TableColumn tableColumn = table.getColumnModel().getColumn(column);
		tableColumn.setMinWidth(width);
		tableColumn.setMaxWidth(width);
		tableColumn.setPreferredWidth(width);
	}

	/** The colour as HTML writes it, e.g. #ffffff. */
	public static String getHTMLColor(Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}
}
