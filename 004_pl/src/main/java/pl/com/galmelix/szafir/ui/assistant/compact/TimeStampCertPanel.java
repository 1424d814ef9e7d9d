/*
 * Swing panel that lets the user choose how the time-stamping certificate is limited and, for the
 * ADVISABLE_CERT choice, pick one specific certificate. params2Components loads the limitation and
 * certificate from a profile, or from the default profile when a non-default profile defers to it.
 * components2params writes them back and clears the basic-auth login and password. The chosen
 * certificate lives in certificateInfo, which setCertificate keeps in step with the HTML label,
 * icon, tooltip and details button. The combo's item listener enables the select button only for
 * ADVISABLE_CERT and drops the certificate for every other choice, so outside ADVISABLE_CERT
 * certificateInfo stays null.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.TimeStampingProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.DialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.szafir.util.CertificateLimitationType;
import pl.com.galmelix.szafir.util.CertificateManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.UIHelper;

public class TimeStampCertPanel extends JPanel implements TimeStampAuthorisationPanel {

    private static final Logger logger = Logger.getLogger(TimeStampCertPanel.class.getName());

    /**
     * Certificate currently chosen for time-stamping, or null when none is chosen or the
     * limitation is not ADVISABLE_CERT; components2params writes it to the properties as it
     * stands.
     */
    private CertificateInfoWrapper certificateInfo = null;
    private JLabel certIcon;
    private JLabel certInfoLabel;
    private JScrollPane certInfoScrollPane;
    private JPanel certPanel;
    private JButton detailsButton;
    private JComboBox limitationComboBox;
    private JButton selectButton;

    /** Creates new form TimeStampCertPanel */
    public TimeStampCertPanel() {
        initComponents();
        // Must run after initComponents, because it replaces the combo model and the border title
        // created there.
        setRes2Component();
        // No certificate is set yet, so details stays disabled until setCertificate receives one.
        detailsButton.setEnabled(false);
    }

    private void setRes2Component() {
        selectButton.setText(ResourceManager.getString("button.select"));
        detailsButton.setText(ResourceManager.getString("button.details"));
        // The combo holds these enum constants themselves, so getSelectedItem can be cast to
        // CertificateLimitationType and compared by identity in the item listener. The order here
        // affects display only, since stored values use ordinal().
        CertificateLimitationType[] limitationComboBoxModel = {
            CertificateLimitationType.EVERY_DEFINITE_CERT,
            CertificateLimitationType.QUALIFIED_CERT,
            CertificateLimitationType.UNQUALIFIED_CERT,
            CertificateLimitationType.PERSONAL_CERT,
            CertificateLimitationType.ADVISABLE_CERT};
        // Replaces the string model from initComponents; the new model starts with its first
        // entry, EVERY_DEFINITE_CERT, selected.
        limitationComboBox.setModel(new DefaultComboBoxModel<CertificateLimitationType>(limitationComboBoxModel));

        ((TitledBorder) certPanel.getBorder()).setTitle(ResourceManager.getString(TimeStampCertPanel.class, "title"));
        // The cast holds because initComponents gives certPanel a titled border; the localized
        // title replaces the text set there.
        UIHelper.setFontBold((TitledBorder)certPanel.getBorder());
    }

    /**
     * Single place that updates certificateInfo together with its display. Null clears the label,
     * icon and tooltip and disables details, so the details dialog cannot be opened from this
     * panel without a certificate.
     */
    private void setCertificate(CertificateInfoWrapper certificate) {
        this.certificateInfo = certificate;
        if (certificate != null) {
            // The HTML summary sits inside the scroll pane, so long text scrolls instead of
            // growing the panel.
            certInfoLabel.setText(CryptoHelper.getCertHTMLInfo(certificateInfo, 464));
            certIcon.setIcon(CryptoHelper.getIconForCertificate(certificateInfo.getCertType(), certificateInfo.getCertUsage(), CryptoHelper.CertIconSize.Normal));
            certIcon.setToolTipText(CryptoHelper.getHintForCertificate(certificateInfo.getCertType()));
            detailsButton.setEnabled(true);
        } else {
            certInfoLabel.setText(null);
            certIcon.setIcon(null);
            certIcon.setToolTipText(null);
            detailsButton.setEnabled(false);
        }
    }

    /**
     * When a non-default profile is set to use the default configuration, values come from
     * defaultProfile and the combo is disabled, so they are shown read-only. Stored limitation
     * types are ordinals mapped back through values(); for example, a stored
     * ADVISABLE_CERT.ordinal() restores the stored certificate, while any other type clears it. An
     * ordinal outside values() throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void params2Components(Profile profile, Profile defaultProfile) {
        TimeStampingProperties prop = profile.getTimeStampingProperties();
        if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
            TimeStampingProperties defaultProp = defaultProfile.getTimeStampingProperties();
            limitationComboBox.setEnabled(false);
            limitationComboBox.setSelectedItem(CertificateLimitationType.values()[defaultProp.getLimitationType()]);
            if (defaultProp.getLimitationType() == CertificateLimitationType.ADVISABLE_CERT.ordinal()) {
                setCertificate(defaultProp.getCertificate());
            } else {
                setCertificate(null);
            }
        } else {
            limitationComboBox.setEnabled(true);
            limitationComboBox.setSelectedItem(CertificateLimitationType.values()[prop.getLimitationType()]);
            if (prop.getLimitationType() == CertificateLimitationType.ADVISABLE_CERT.ordinal()) {
                setCertificate(prop.getCertificate());
            } else {
                setCertificate(null);
            }
        }
        // setSelectedItem fires the listener only when the selection actually changes, so the
        // listener is called directly to bring the select button in line with the selection. It
        // looks only at the selected item, not at whether the combo is enabled.
        limitationComboBoxItemStateChanged(null);
    }

    /**
     * Saves certificate-based authorisation: basic auth is switched off and its login and password
     * are nulled, so the properties keep no data from the login panel. The limitation is stored as
     * the enum ordinal that params2Components reads back through values().
     */
    @Override
    public void components2params(TimeStampingProperties timeStampingProperties) {
        timeStampingProperties.setUseBasicAuth(false);
        timeStampingProperties.setLimitationType(((CertificateLimitationType) limitationComboBox.getSelectedItem()).ordinal());
        // Null unless ADVISABLE_CERT is selected and a certificate was chosen or loaded.
        timeStampingProperties.setCertificate(certificateInfo);
        timeStampingProperties.setBasicAuthLogin(null);
        timeStampingProperties.setBasicAuthPassword(null);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // The texts, fonts and combo model set in this method are overwritten by setRes2Component
        // right after it returns.
        certPanel = new JPanel();
        selectButton = new JButton();
        limitationComboBox = new JComboBox();
        certIcon = new JLabel();
        detailsButton = new JButton();
        certInfoScrollPane = new JScrollPane();
        certInfoLabel = new JLabel();

        certPanel.setBorder(BorderFactory.createTitledBorder(null, "Certyfikat dla znakowania czasem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));
        certPanel.setFont(new Font("Arial", Font.PLAIN, 11));

        selectButton.setFont(new Font("Arial", Font.PLAIN, 11));
        selectButton.setText("Wybierz");
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        limitationComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // Replaced by the enum model in setRes2Component; the item listener added below belongs to
        // the combo, so it survives that model change.
        limitationComboBox.setModel(new DefaultComboBoxModel(new String[] { "Dowolny certyfikat", "Dowolny kwalifikowany certyfikat", "Dowolny niekwalifikowany certyfikat", "Wskazany certyfikat" }));
        limitationComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                limitationComboBoxItemStateChanged(evt);
            }
        });

        // Shown until the first setCertificate call replaces or clears it.
        certIcon.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-certyficateQualified_32.png")));

        detailsButton.setFont(new Font("Arial", Font.PLAIN, 10));
        detailsButton.setText("Szczeg\u00f3\u0142y");
        detailsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });

        certInfoLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        certInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        certInfoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        certInfoScrollPane.setViewportView(certInfoLabel);

        GroupLayout certPanelLayout = new GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        // Horizontally, 10-pixel margins frame three rows in one column: the combo (preferred 288,
        // stretchable) beside the select button, the scroll pane at full width, and the icon with
        // the details button pushed to the right by a stretchable gap.
        certPanelLayout.setHorizontalGroup(
            certPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(certPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(certPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(certInfoScrollPane)
                    .addGroup(Alignment.TRAILING, certPanelLayout.createSequentialGroup()
                        .addComponent(limitationComboBox, 0, 288, Short.MAX_VALUE)
                        .addGap(6, 6, 6)
                        .addComponent(selectButton))
                    .addGroup(certPanelLayout.createSequentialGroup()
                        .addComponent(certIcon)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(detailsButton)))
                .addGap(10, 10, 10))
        );
        // Vertically, the scroll pane (preferred height 122, unbounded maximum) sits between the
        // baseline-aligned combo/select row and the icon/details row and takes up extra height.
        certPanelLayout.setVerticalGroup(
            certPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(certPanelLayout.createSequentialGroup()
                .addGroup(certPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(selectButton)
                    .addComponent(limitationComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(6, 6, 6)
                .addComponent(certInfoScrollPane, GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE)
                .addGap(6, 6, 6)
                .addGroup(certPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(certIcon)
                    .addComponent(detailsButton)))
        );

        // The outer layout lets certPanel fill this panel in both directions.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(certPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

/**
 * Reads the chosen time-stamping certificate from the dialog once setVisible returns; a null
 * result leaves the current certificate unchanged. Any exception, including one from creating the
 * CertificateManager or wrapping the certificate, is logged at SEVERE and shown in a message
 * dialog, also leaving the certificate as it was.
 */
private void selectButtonActionPerformed(ActionEvent evt) {
    try {
        String title = ResourceManager.getString(KeyCertDialog.class, "config.timestamping.title");
        KeyCertDialog keyCertDialog = DialogFactory.getKeyCertDialog(2, title, new CertificateManager(false));
        keyCertDialog.setVisible(true);
        KeyCertInfo certInfo = keyCertDialog.getCertForTS();
        if (certInfo != null) {
            CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
            setCertificate(factory.createCertificateInfoWrapper(certInfo, false));
        }
    } catch (Exception ex) {
        logger.log(Level.SEVERE, "Brak zainstalowanej kryptografii.", ex);
        BasicDialogFactory.showMessageDialog(ResourceManager.getString(KeyCertDialog.class, "msg.101"));
    }
}

/**
 * Also called with a null event from params2Components; evt is never read. Leaving ADVISABLE_CERT
 * discards the chosen certificate, so switching back means selecting it again.
 */
private void limitationComboBoxItemStateChanged(ItemEvent evt) {
    if (limitationComboBox.getSelectedItem() == CertificateLimitationType.ADVISABLE_CERT) {
        selectButton.setEnabled(true);
    } else {
        selectButton.setEnabled(false);
        setCertificate(null);
    }
}

/**
 * Reachable only while a certificate is set, since setCertificate disables the button for null.
 */
private void detailsButtonActionPerformed(ActionEvent evt) {
    DialogFactory.showCertificateInfoDialog(certificateInfo);
}
}
