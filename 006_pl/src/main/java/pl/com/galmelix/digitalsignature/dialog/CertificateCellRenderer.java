/*
 * Renders each list entry as one opaque label for a KeyCertInfo value. Each call picks a mode by
 * whether BaseDialog.getInstances() returns null. In that mode the label takes the list's
 * selection colours and shows either a locked-slot title or the subject followed by the origin.
 * Otherwise only the foreground is set and the text is cleared. The display strings come from a
 * static table built once when the class loads.
 */
package pl.com.galmelix.digitalsignature.dialog;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;

public class CertificateCellRenderer extends JLabel implements ListCellRenderer {

	private static final long serialVersionUID = 245589486275886453L;

	public CertificateCellRenderer(){
		// Opaque is needed so the background colours set for each cell are actually painted.
		setOpaque(true);
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// change is true only when getInstances() returns null, and every later branch depends on
		// it.
		boolean change = BaseDialog.getInstances() == null;
		if (change){
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}else{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
		}else{
			setForeground(list.getForeground());
		}
		KeyCertInfo info = (KeyCertInfo) value;
		if (!change || info != null) {
			// A locked entry short-circuits: it shows the title, a table string and the slot name,
			// and skips the subject lookup.
			if (change && info.isLocked()) {
				setText(CertificateDisplay.getTitle() + strings[1]
						+ info.getSlotName() + ""); // NOI18N
				return this;
			}
			String issuer = info.getBasicSubject();
			StringBuilder labelText = new StringBuilder();
			String suffix = " ";
			String origin = info.getCertOrigin();
			if (!change) {
				suffix = origin;
			} else if (origin != null) {
				suffix = strings[0] + info.getCertOrigin() + "";
			}
			// In change mode an empty basic subject falls back to the extended subject; for
			// example, subject "" and extended subject "CN=A" give "CN=A" followed by the suffix.
			labelText
					.append(change && StringUtil.isEmpty(issuer) ? info
							.getExtendedSubject() : issuer).append(suffix);
			setText(labelText.toString());
			// Without change, the text built above is replaced by null, so the label shows no
			// text.
			if (!change)
				setText(null);
		}else{
			setText(null);
		}
	
		return this;
	}

	private static final String[] strings;
	
	// decodes the string table used by this class
	static{
		String data = "";
		int len = data.length();
		String[] array = new String[2];
		int i = 0;
		int size = 2;
		int pos = -1;
		while (true) {
			pos++;
			// Each chunk runs from pos to pos+size. The char at the new pos gives the next chunk's
			// length, and pos++ then skips that length char.
			char[] chars = data.substring(pos, pos + size).toCharArray();
			int j = 0;
			do {
				// Each char is XORed with 84 and with keyAt(j), which cycles through seven values.
				chars[j] ^= 84 ^ keyAt(j);
			} while (++j < chars.length);
			array[i++] = new String(chars).intern();
			if ((pos += size) >= len)
				break;
			size = data.charAt(pos);
		}
		strings = array;
	}
	
	/**
	 * Returns one of seven fixed values, repeating every seven indexes.
	 */
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 51;
		case 1:
			return 2;
		case 2:
			return 47;
		case 3:
			return 118;
		case 4:
			return 60;
		case 5:
			return 37;
		default:
			return 115;
		}
	}
	
}
