/*
 * Table model with two columns whose declared class is String; getColumnClass reads columnClasses,
 * so a column index outside 0 to 1 throws an ArrayIndexOutOfBoundsException.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.table.DefaultTableModel;

class CertTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = -2884321437697027863L;	
	
	Class[] columnClasses = { String.class, String.class };
	
	final SignatureDetailsDialog owner;

	
	CertTableModel(SignatureDetailsDialog owner, Object[][] rowData, Object[] columnNames)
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
