/*
 * Renders KeyCertInfo list entries as single-line labels and returns the same label for every
 * cell, so each call resets its text and colours. When getContexts returns non-null, colours
 * follow the list's selection state. A null value clears the text. A locked entry shows the
 * CertificateDisplay title plus its slot name. Otherwise the text is the basic subject, or the
 * extended subject when that is empty, followed by the origin with the strings[1] prefix, or a
 * single space when the origin is null.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;

public class CertificateListRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 245589486275886453L;

	public CertificateListRenderer() {
		// JLabel is transparent by default, so without this the per-cell backgrounds would not be
		// painted.
		setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
			final boolean cellHasFocus) {

		BaseDialog[] shared = CertificateSelectDialog.getContexts();
		if (shared != null) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				
				if (shared==null) {
					setBackground(list.getBackground());
					setForeground(list.getForeground());						
				}
				
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
		}else {
			setForeground(list.getForeground());
		}
					

		// A list value that is not a KeyCertInfo fails here with ClassCastException.
		KeyCertInfo myCert = (KeyCertInfo) value;
		
		if(shared != null) {
			if (myCert == null) {
				setText(null);
				 return this;
			}
		}
		
		if(shared != null) {
			if (myCert.isLocked()) {
				setText(CertificateDisplay.getTitle() + strings[0] + myCert.getSlotName() + "");
				
				if(shared != null) {
					return this;
				}
			}
		}
		

		String subject = myCert.getBasicSubject();
		// The default single space is what follows the subject when there is no origin; for
		// example, subject "A" renders as "A ".
		String certOrigin = " ";

		if(shared != null) {
			if ( myCert.getCertOrigin() != null) {
				certOrigin = strings[1] + myCert.getCertOrigin() + "";
			}
		} else {
			certOrigin = myCert.getCertOrigin();
		}
		

		if (shared != null) {
			if (StringUtil.isEmpty(subject)) {

				subject = myCert.getExtendedSubject();
			}
		}
		
		setText(subject + certOrigin);


		if (shared != null) {
			return this;
		}

		setText(null);
		return this;
	}
	private static final String[] strings = new String[2];
	// Decodes the string constants used by this class
	static
	{
		int t=0;
		String s="";
		int u=s.length();
		char a=2;
		for(int i=-1;;)
		{
			i++;
			char[] c=s.substring(i, i+a).toCharArray();
			int j=0,g=4;
			do
			{
				int k;
				switch(j%7)
				{
					case 0:k=123;break;
					case 1:k=78;break;
					case 2:k=31;break;
					case 3:k=77;break;
					case 4:k=79;break;
					case 5:k=50;break;
					default:k=95;break;
				}
				c[j]^=(g^k);
				j++;
			}
			while(j<c.length);
			strings[t++]=new String(c).intern();
			i+=a;
			if(i<u)a=s.charAt(i);
			else
				break;
		}
	}
}
