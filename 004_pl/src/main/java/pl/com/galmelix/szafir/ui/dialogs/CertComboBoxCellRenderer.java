package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.util.CryptoHelper;

/** Shows a certificate of the key dialogs' lists by its icon and subject (a locked one as locked). */
public class CertComboBoxCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // The base renderer sets the colours and plain text; values that are not KeyCertInfo keep
        // them.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof KeyCertInfo) {
            KeyCertInfo certInfo = (KeyCertInfo) value;
            // A locked key shows the lock icon whatever its certificate type.
            SupportedCertificateType type = certInfo.isLocked() ? SupportedCertificateType.LOCKED
                    : certInfo.getCertificateType();
            label.setIcon(CryptoHelper.getIconForCertificate(type, certInfo.getCertUsage(),
                    CryptoHelper.CertIconSize.Small));
            label.setText(certInfo.getBasicSubject());
        }
        return label;
    }
}
