/*
 * Renders certificate table cells as left-aligned text with padding, choosing the column layout
 * from the selection id that CertificateTablePanel holds statically. With no id, the entry's
 * subject, issuer and validity fill columns 0 to 2; with an id, validity is shown in column 1.
 */
package pl.com.galmelix.digitalsignature.ui.details;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import pl.com.galmelix.crypto.common.utils.TextUtils;
import pl.com.galmelix.crypto.library.model.CertificateEntry;

class CertificateCellRenderer extends DefaultTableCellRenderer
{
	private final CertificateTablePanel owner;
	/**
	 * Four pixels of left and right padding, reused for every cell.
	 */
	private Border emptyBorder = BorderFactory.createEmptyBorder(0, 4, 0, 4);

	public CertificateCellRenderer(CertificateTablePanel owner)
	{
		super();
		this.owner = owner;
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Cell values must be CertificateEntry, or this cast throws ClassCastException.
		CertificateEntry certificateDate = (CertificateEntry) obj;
		
		setBorder(emptyBorder);
		final String selectedId;
		if ((selectedId = CertificateTablePanel.getSelectedId()) == null)
		{
			if (column == 0)
			{
				setText(TextUtils.toText(certificateDate.getSubject()));
			}
		}
		if (selectedId == null)
		{
			if (column == 1)
			{
				setText(TextUtils.toText(certificateDate.getIssuer()));
			}
		}
		// For example, with a null id the validity goes in column 2; with any id set, it goes in
		// column 1.
		final int lastColumn = selectedId == null ? 2 : 1;
		if (column == lastColumn)
		{
			setText(TextUtils.toText(certificateDate.getValidity()));
		}
		
		// Colours always come from the table, so isSelected and hasFocus do not change how a cell
		// looks.
		setForeground(table.getForeground());
		setBackground(table.getBackground());
		
		setHorizontalAlignment(SwingConstants.LEFT);

		return this;
	}
}
