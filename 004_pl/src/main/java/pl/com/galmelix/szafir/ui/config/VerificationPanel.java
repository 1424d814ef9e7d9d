/*
 * Shows and edits a profile's certificate verification settings as four check boxes: TSL use,
 * skipping TSL for Polish qualified issuers, preferring OCSP over CRL, and fetching missing CA
 * certificates. A non-default profile also gets a box that makes it follow the default profile
 * instead. Construction builds the widgets, swaps in localized texts, then loads the stored
 * properties, so the later steps rely on fields the first creates. params2Components maps stored
 * state onto the boxes, and components2params copies edits back. The profile and defaultProfile
 * fields, inherited from the superclass, are shared by every method, and toggling the
 * follow-default box writes to the profile at once.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.VerificationProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.UIHelper;

public class VerificationPanel extends AbstractConfigPanel {

    /**
     * The three calls must run in this order: the other two dereference the fields that
     * initComponents creates, and loading values last keeps the visible and enabled states from
     * being overwritten.
     */
    public VerificationPanel(Profile profile, Profile defaultProfile) {
        super(profile, defaultProfile);
        initComponents();
        setRes2Component();
        params2Components();
    }
    
    // Variables declaration - do not modify 
    private JCheckBox downloadCACertificatesCheckBox;
    private JCheckBox omitTSLforPolandCheckBox;
    private JPanel tslPanel;
    private JCheckBox useDefaultCheckBox;
    private JCheckBox useOCSPoverCRLCheckBox;
    private JCheckBox useTSLCheckBox;
    // End of variables declaration

    private void setRes2Component() {
        // The text is looked up under AbstractConfigPanel rather than this class, so the label
        // comes from a key held by the shared base panel.
        useDefaultCheckBox.setText(ResourceManager.getString(AbstractConfigPanel.class, "useDefaultCheckBox"));
        ((TitledBorder)tslPanel.getBorder()).setTitle(ResourceManager.getString(VerificationPanel.class, "tslPanel.title"));
        useTSLCheckBox.setText(ResourceManager.getString(VerificationPanel.class, "useTSL.checkBox"));
        omitTSLforPolandCheckBox.setText(ResourceManager.getString(VerificationPanel.class, "omitTSLforPoland.checkBox"));
        useOCSPoverCRLCheckBox.setText(ResourceManager.getString(VerificationPanel.class, "useOCSPoverCRL.checkBox"));
        downloadCACertificatesCheckBox.setText(ResourceManager.getString(VerificationPanel.class, "downloadCACertificates.checkBox"));
        UIHelper.setFontBold(((TitledBorder) tslPanel.getBorder()));
    }

    /**
     * Chooses between two display modes. A non-default profile whose useDefaultConfig flag is set
     * shows the default profile's four values in disabled boxes. Every other case shows this
     * profile's own values in enabled boxes. For example, the default profile always lands in the
     * else branch, even if its own flag is set, because it has nothing to defer to.
     */
    private void params2Components() {
    	VerificationProperties prop = profile.getVerificationProperties();
        if(!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
        	VerificationProperties defaultProp = defaultProfile.getVerificationProperties();
        	useDefaultCheckBox.setVisible(true);
        	// The box starts selected, so this call fires the item listener only when the box was
        	// cleared beforehand, for example after restoreDefaults. The nested call then finds
        	// the box already selected and does not recurse again.
        	useDefaultCheckBox.setSelected(true);
        	useTSLCheckBox.setEnabled(false);
        	// The values come from defaultProfile and the boxes are disabled, so the user sees the
        	// values in force but cannot change them from this profile.
        	useTSLCheckBox.setSelected(defaultProp.isUseTSL());
        	omitTSLforPolandCheckBox.setEnabled(false);
        	omitTSLforPolandCheckBox.setSelected(defaultProp.isOmitTSLforPoland());
        	useOCSPoverCRLCheckBox.setEnabled(false);
        	useOCSPoverCRLCheckBox.setSelected(defaultProp.isUseOCSPoverCRL());
        	downloadCACertificatesCheckBox.setEnabled(false);
        	downloadCACertificatesCheckBox.setSelected(defaultProp.isDownloadCACertificates());
        } else {
        	// The follow-default box is hidden for the default profile itself.
        	useDefaultCheckBox.setVisible(!profile.isDefaultProfile());
        	// On the first load the box is still selected from initComponents, so clearing it
        	// fires the listener. The listener writes false into the profile's useDefaultConfig
        	// flag and re-runs this method once; the nested run finds the box already cleared and
        	// stops there.
        	useDefaultCheckBox.setSelected(false);
        	useTSLCheckBox.setEnabled(true);
        	useTSLCheckBox.setSelected(prop.isUseTSL());
        	omitTSLforPolandCheckBox.setEnabled(true);
        	omitTSLforPolandCheckBox.setSelected(prop.isOmitTSLforPoland());
        	useOCSPoverCRLCheckBox.setEnabled(true);
        	useOCSPoverCRLCheckBox.setSelected(prop.isUseOCSPoverCRL());
        	downloadCACertificatesCheckBox.setEnabled(true);
        	downloadCACertificatesCheckBox.setSelected(prop.isDownloadCACertificates());
        }
    }


    @Override
    public void components2params() {
    	// While the profile follows the default config the boxes show the default profile's
    	// values, so this profile's own properties are left as stored.
    	VerificationProperties prop = profile.getVerificationProperties();
        // Uses the same test as params2Components, so saving skips exactly the case where the
        // boxes show borrowed values.
        if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
            return;
        }
        // All four flags are written together, so the profile ends up matching the boxes exactly.
        prop.setUseTSL(useTSLCheckBox.isSelected());
        prop.setOmitTSLforPoland(omitTSLforPolandCheckBox.isSelected());
        prop.setUseOCSPoverCRL(useOCSPoverCRLCheckBox.isSelected());
        prop.setDownloadCACertificates(downloadCACertificatesCheckBox.isSelected());
    }

    @Override
    public void restoreDefaults() {
    	// The default profile is reset to the verification properties of ConfigManager's start
    	// default profile. A non-default profile keeps its stored values and only switches back to
    	// following the default.
    	Profile startProfile = ConfigManager.getStartDefaultProfile();
        if(profile.isDefaultProfile()) {
        	profile.setVerificationProperties(startProfile.getVerificationProperties());
        } else {
        	profile.getVerificationProperties().setUseDefaultConfig(true);
        }
        // Refreshes the boxes from the updated state. If the follow-default box changes here, the
        // listener fires once more and rewrites the same flag.
        params2Components();
    }
    
    /**
     * Builds the widgets and both GroupLayouts. The box labels and panel title set here are
     * replaced later by setRes2Component.
     */
    private void initComponents() {

        useDefaultCheckBox = new JCheckBox();
        tslPanel = new JPanel();
        useTSLCheckBox = new JCheckBox();
        useOCSPoverCRLCheckBox = new JCheckBox();
        omitTSLforPolandCheckBox = new JCheckBox();
        downloadCACertificatesCheckBox = new JCheckBox();

        useDefaultCheckBox.setFont(new java.awt.Font("Arial", Font.PLAIN, 11)); // NOI18N
        // This starting selection decides whether params2Components' first call fires the
        // listener, as traced there.
        useDefaultCheckBox.setSelected(true);
        useDefaultCheckBox.setText("Używaj domyślnej konfiguracji");
        useDefaultCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The listener is attached after the box is selected, so that setup does not trigger it.
        // Later state changes do, including the programmatic ones made by params2Components.
        useDefaultCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                useDefaultCheckBoxItemStateChanged(evt);
            }
        });

        tslPanel.setBorder(BorderFactory.createTitledBorder(null, "Ustawienia dla podpsiów transgranicznych", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11))); // NOI18N

        useTSLCheckBox.setFont(new java.awt.Font("Arial", Font.PLAIN, 11)); // NOI18N
        useTSLCheckBox.setText("T: Używaj zaufanych list podmiotów świadczących usługi certyfikacyjne (TSL)");
        useTSLCheckBox.setActionCommand("<html><p align='justify'>Używaj zaufanych list podmiotów świadczących usługi certyfikacyjne (TSL)</p></html>");
        useTSLCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useTSLCheckBox.setVerticalAlignment(SwingConstants.TOP);
        useTSLCheckBox.setVerticalTextPosition(SwingConstants.TOP);

        useOCSPoverCRLCheckBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        useOCSPoverCRLCheckBox.setText("T: Używaj OCSP zamiast CRL jeżeli jest dostępne");
        useOCSPoverCRLCheckBox.setActionCommand("<html><p align='justify'>Używaj zaufanych list podmiotów świadczących usługi certyfikacyjne (TSL)</p></html>");
        useOCSPoverCRLCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useOCSPoverCRLCheckBox.setVerticalAlignment(SwingConstants.TOP);
        useOCSPoverCRLCheckBox.setVerticalTextPosition(SwingConstants.TOP);

        omitTSLforPolandCheckBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        omitTSLforPolandCheckBox.setText("T: Nie używaj TSL dla certyfikatów wydanych przez polskie kwalifikowane urzędy certyfikacji");
        omitTSLforPolandCheckBox.setActionCommand("<html><p align='justify'>Używaj zaufanych list podmiotów świadczących usługi certyfikacyjne (TSL)</p></html>");
        omitTSLforPolandCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        omitTSLforPolandCheckBox.setVerticalAlignment(SwingConstants.TOP);
        omitTSLforPolandCheckBox.setVerticalTextPosition(SwingConstants.TOP);

        downloadCACertificatesCheckBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        downloadCACertificatesCheckBox.setText("T: Pobieraj brakujące certyfikaty CA");
        downloadCACertificatesCheckBox.setActionCommand("<html><p align='justify'>Używaj zaufanych list podmiotów świadczących usługi certyfikacyjne (TSL)</p></html>");
        downloadCACertificatesCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        downloadCACertificatesCheckBox.setVerticalAlignment(SwingConstants.TOP);
        downloadCACertificatesCheckBox.setVerticalTextPosition(SwingConstants.TOP);
        downloadCACertificatesCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                downloadCACertificatesCheckBoxActionPerformed(evt);
            }
        });

        GroupLayout tslPanelLayout = new GroupLayout(tslPanel);
        tslPanel.setLayout(tslPanelLayout);
        // Each box has a preferred width of 535 and may stretch to the maximum, so long labels
        // widen with the panel.
        tslPanelLayout.setHorizontalGroup(
            tslPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(tslPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(useTSLCheckBox, GroupLayout.DEFAULT_SIZE, 535, Short.MAX_VALUE)
                .addGap(10, 10, 10))
            .addGroup(tslPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(useOCSPoverCRLCheckBox, GroupLayout.DEFAULT_SIZE, 535, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(tslPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(omitTSLforPolandCheckBox, GroupLayout.DEFAULT_SIZE, 535, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(tslPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(downloadCACertificatesCheckBox, GroupLayout.DEFAULT_SIZE, 535, Short.MAX_VALUE)
                .addContainerGap())
        );
        // This vertical group sets the order on screen: TSL, omit TSL for Poland, OCSP, then CA
        // download. The trailing container gap, preferred at 227 and stretchable, keeps the boxes
        // packed at the top.
        tslPanelLayout.setVerticalGroup(
            tslPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(tslPanelLayout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(useTSLCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(omitTSLforPolandCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(useOCSPoverCRLCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(downloadCACertificatesCheckBox)
                .addContainerGap(227, Short.MAX_VALUE))
        );

        // The outer layout puts the follow-default box above tslPanel with a 6 pixel gap, and
        // tslPanel fills the remaining space in both directions.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(useDefaultCheckBox)
                .addContainerGap(404, Short.MAX_VALUE))
            .addComponent(tslPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(useDefaultCheckBox)
                .addGap(6, 6, 6)
                .addComponent(tslPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );
    }

    /**
     * Writes the follow-default flag straight into the profile, then redraws. Clearing the box
     * shows the profile's own stored values, which were not updated while it followed the default,
     * rather than the default values that were on screen.
     */
    private void useDefaultCheckBoxItemStateChanged(ItemEvent evt) {                                                    
        profile.getVerificationProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
        params2Components();
    }                                                   

    private void downloadCACertificatesCheckBoxActionPerformed(ActionEvent evt) {                                                               
    }                                                              
}
