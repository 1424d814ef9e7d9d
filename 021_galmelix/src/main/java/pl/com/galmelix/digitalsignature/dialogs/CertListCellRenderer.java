package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateDisplay;
import pl.com.galmelix.util.StringUtil;

/**
 * Renderer of the certificates to be presented in a list or combo box.
 * It provides a label that shows basic information about certificate.
 */
public class CertListCellRenderer extends JLabel implements ListCellRenderer
{
	private static final long serialVersionUID = 245589486275886453L;

	private static BaseDialog[] contextFlags;
	
	private static final String[] texts;

	// Decodes the encoded texts chunk by chunk; each following chunk is prefixed by its length.
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0002';
		int offset = -1;
		while (true)
		{
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 48;
						break;
					case 1:
						key = 60;
						break;
					case 2:
						key = 36;
						break;
					case 3:
						key = 90;
						break;
					case 4:
						key = 90;
						break;
					case 5:
						key = 73;
						break;
					default:
						key = 64;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (56 ^ key));
				pos++;
			}
			while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) >= encodedLength)
				break;
			chunkLength = encoded.charAt(offset);
		}
		texts = decoded;
	}

	
	public CertListCellRenderer()
	{
		this.setOpaque(true);
	}

	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		boolean noContexts = contextFlags == null;

		if (noContexts)
		{
			if (isSelected)
			{
				this.setBackground(list.getSelectionBackground());
				this.setForeground(list.getSelectionForeground());
				if (!noContexts)
				{
					this.setBackground(list.getBackground());
					this.setForeground(list.getForeground());
				}
			}
			else
			{
				this.setBackground(list.getBackground());
				this.setForeground(list.getForeground());
			}
		}
		else
			this.setForeground(list.getForeground());
		
		KeyCertInfo certInfo = (KeyCertInfo) value;

		if (noContexts && certInfo == null)
		{
			this.setText(null);
			return this;
		}

		if (noContexts && certInfo.isLocked())
		{
			this.setText(CertificateDisplay.getTitle() + texts[0] + certInfo.getSlotName() + "");
		
			return this;
		}

		String subject = certInfo.getBasicSubject();

		String certOrigin = " ";
		
		if (!noContexts)
			certOrigin = certInfo.getCertOrigin();
		else if (certInfo.getCertOrigin() != null)
			certOrigin = texts[1] + certInfo.getCertOrigin() + "";
		
		if (noContexts && StringUtil.isEmpty(subject))
			subject = certInfo.getExtendedSubject();

		this.setText(subject + certOrigin);

		if (!noContexts)
			this.setText(null);
		
		return this;
	}
	
}
