/*
 * Two-column table model for AttributesDialog. Both columns report String as their class, and an
 * index beyond 1 makes getColumnClass throw ArrayIndexOutOfBoundsException.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.table.DefaultTableModel;

class SlotTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

	Class[] columnClasses = { String.class, String.class };
	
	final AttributesDialog owner;

	
	SlotTableModel(AttributesDialog owner, Object[][] rowData, Object[] columnNames)
	{
		super(rowData, columnNames);
		
		this.owner = owner;
	}

	
	@Override
	public Class getColumnClass(int columnIndex)
	{
		return columnClasses[columnIndex];
	}
}
