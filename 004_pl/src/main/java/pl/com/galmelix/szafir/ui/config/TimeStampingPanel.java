/*
 * Builds and runs a Swing settings panel for the time-stamping server of one profile: the server
 * address, the policy and the choice between login/password and certificate authorisation. The
 * constructor creates the components, sets their localized texts and listeners, then loads values
 * through params2Components; components2params writes edits back into the profile's
 * TimeStampingProperties. A non-default profile can take its settings from the default profile, in
 * which case the fields show the default profile's values, are disabled and are never saved. The
 * basicAuthorisationEnabled flag, set from the profile or by the radio buttons, decides which
 * authorisation sub-panel is built and whether the address is forced to https.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.TimeStampingProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.assistant.compact.TimeStampAuthorisationPanel;
import pl.com.galmelix.szafir.ui.assistant.compact.TimeStampCertPanel;
import pl.com.galmelix.szafir.ui.assistant.compact.TimeStampLoginPanel;
import pl.com.galmelix.szafir.util.UIHelper;

/**
 * Konfiguracja serwera znakowania czasem
 *
 */
public class TimeStampingPanel extends AbstractConfigPanel {
    private static final Logger logger = Logger.getLogger(TimeStampingPanel.class.getName());
    /**
     * These labels also serve as the radio buttons' action commands: no explicit action command is
     * set, so Swing returns the button text, and the click handler compares against these
     * constants.
     */
    private static final String BASIC_AUTH_RADIO_BUTTON_TEXT =
            ResourceManager.getString(TimeStampingPanel.class,
                    "radioButton.basicAuth");
    private static final String CERT_AUTH_RADIO_BUTTON_TEXT =
            ResourceManager.getString(TimeStampingPanel.class,
                    "radioButton.certAuth");

    /**
     * Drives which sub-panel timeStampingAuthorisationPanelUpdateUI creates and whether
     * components2params rewrites the address to https; kept in step with the selected radio button
     * by hand, because programmatic setSelected fires no ActionEvent.
     */
    boolean basicAuthorisationEnabled = false;

    private JLabel addressLabel;
    private JRadioButton basicAuthRadioButton;
    private ButtonGroup buttonGroup1;
    private JRadioButton certAuthRadioButton;
    private JTextField policyTextField;
    private JLabel politicsLabel;
    private JPanel serverPanel;
    private JPanel timeStampingBackgroundPanel;
    /**
     * Starts as an empty placeholder JPanel, but after the first params2Components it holds a
     * TimeStampLoginPanel or TimeStampCertPanel, which the casts to TimeStampAuthorisationPanel
     * rely on.
     */
    private JPanel timestampAuthorisationPanel;
    private JTextField urlTextField;
    private JCheckBox useDefaultCheckBox;

    /**
     * The order matters: initComponents creates every field the later calls use, and
     * params2Components replaces the placeholder sub-panel, so components2params can cast it.
     */
    public TimeStampingPanel(Profile profile, Profile defaultProfile) {
        super(profile, defaultProfile);
        initComponents();
        setRes2Component();
        params2Components();
    }

    /**
     * Replaces the designer's hard-coded Polish texts with resource strings and groups the two
     * radio buttons so that only one can be selected.
     */
    private void setRes2Component() {
        useDefaultCheckBox.setText(ResourceManager.getString(AbstractConfigPanel.class, "useDefaultCheckBox"));
        addressLabel.setText(ResourceManager.getString(TimeStampingPanel.class, "address.label") + ": ");
        politicsLabel.setText(ResourceManager.getString(TimeStampingPanel.class, "politics.label") + ": ");

        certAuthRadioButton.setText(CERT_AUTH_RADIO_BUTTON_TEXT);
        certAuthRadioButton.addActionListener(this::setAuthorisationMethodRadioButtonStateChanged);
        basicAuthRadioButton.setText(BASIC_AUTH_RADIO_BUTTON_TEXT);
        basicAuthRadioButton.addActionListener(this::setAuthorisationMethodRadioButtonStateChanged);
        buttonGroup1.add(certAuthRadioButton);
        buttonGroup1.add(basicAuthRadioButton);

        ((TitledBorder) serverPanel.getBorder()).setTitle(ResourceManager.getString(TimeStampingPanel.class, "serverPanel.title"));
        UIHelper.setFontBold((TitledBorder) serverPanel.getBorder());
    }

    /**
     * Loads the profile into the components; for a non-default profile with useDefaultConfig set,
     * the values come from defaultProfile and the inputs are disabled, otherwise the profile's own
     * values are shown and editable.
     */
    private void params2Components() {
        TimeStampingProperties prop = profile.getTimeStampingProperties();

        if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
            // Gdy profil nie jest domyślny i wybrana domyślna konfiguracja

            // brana jest domyślna konfiguracja
            TimeStampingProperties defaultProp = defaultProfile.getTimeStampingProperties();

            // pokazany checkbox z domyślną konfiguracją - wybrany
            useDefaultCheckBox.setVisible(true);
            // When this changes the selection it fires useDefaultCheckBoxItemStateChanged, which
            // re-enters this method; there the selection already matches, so no further event
            // fires and the recursion ends after one level.
            useDefaultCheckBox.setSelected(true);

            // autoryzacja nieaktywna i zgodna z domyślnym profilem
            certAuthRadioButton.setEnabled(false);
            basicAuthRadioButton.setEnabled(false);
            // The flag must be set before the radio button is selected, because setSelected does
            // not fire the action listener that would otherwise update it.
            setBasicAuthorisation(defaultProp.isUseBasicAuth());
            if (defaultProp.isUseBasicAuth()) {
                basicAuthRadioButton.setSelected(true);
            } else {
                certAuthRadioButton.setSelected(true);
            }

            // polityka i adres nie aktywne i ustawione jak w domyślnym profilu
            urlTextField.setEnabled(false);
            policyTextField.setEnabled(false);
            urlTextField.setText(defaultProp.getServiceURL());
            policyTextField.setText(defaultProp.getPolicy());
        } else {
            // The checkbox is hidden on the default profile itself, since it has no other profile
            // to take settings from.
            useDefaultCheckBox.setVisible(!profile.isDefaultProfile());
            useDefaultCheckBox.setSelected(false);

            // autoryzacja jak w aktualnym profilu
            certAuthRadioButton.setEnabled(true);
            basicAuthRadioButton.setEnabled(true);

            setBasicAuthorisation(prop.isUseBasicAuth());
            if (prop.isUseBasicAuth()) {
                basicAuthRadioButton.setSelected(true);
            } else {
                certAuthRadioButton.setSelected(true);
            }
            urlTextField.setEnabled(true);
            policyTextField.setEnabled(true);
            urlTextField.setText(prop.getServiceURL());
            policyTextField.setText(prop.getPolicy());
        }

        // Runs after the flag is set in either branch so that the rebuilt sub-panel matches the
        // selected authorisation method.
        timeStampingAuthorisationPanelUpdateUI();
    }

    /**
     * Swaps the authorisation sub-panel for a fresh instance on each call, so anything typed into
     * the previous one and not yet saved is dropped. The new panel fills itself from profile and
     * defaultProfile.
     */
    private void timeStampingAuthorisationPanelUpdateUI() {
        timeStampingBackgroundPanel.removeAll();
        if (isBasicAuthorisationEnabled()) {
            timestampAuthorisationPanel = new TimeStampLoginPanel();
        } else {
            timestampAuthorisationPanel = new TimeStampCertPanel();
        }
        ((TimeStampAuthorisationPanel) timestampAuthorisationPanel).params2Components(profile, defaultProfile);
        timeStampingBackgroundPanel.add(timestampAuthorisationPanel);

        // updateUI reinstalls the look-and-feel delegate, which revalidates and repaints the
        // container so the newly added child appears.
        timeStampingBackgroundPanel.updateUI();
    }


    /**
     * Saves the edits; it returns without writing anything when a non-default profile delegates to
     * the default profile, because the shown values then belong to that profile.
     */
    @Override
    public void components2params() {
        TimeStampingProperties prop = profile.getTimeStampingProperties();
        if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
            return;
        }

        ((TimeStampAuthorisationPanel) timestampAuthorisationPanel).components2params(prop);

        // Only login/password authorisation forces the https scheme. The normalized address is put
        // back into the field so the user sees what was stored. For example, a typed address with
        // the scheme ftp is saved with https in its place.
        if (isBasicAuthorisationEnabled()) {
            String tSUrl = toHttps(urlTextField.getText());
            urlTextField.setText(tSUrl);
        }
        // The field is read after the rewrite above, so the https form is what reaches the
        // properties.
        prop
                .setServiceURL(urlTextField.getText());
        prop.setPolicy(policyTextField.getText());
    }

    /**
     * Ustawia schemat adresu URL na https://.
     */
    private static String toHttps(String address) {
        String url = address.strip();
        if (url.regionMatches(true, 0, "https://", 0, 8)) {
            return url;
        }
        if (url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            return url.replaceFirst("(?i)^[a-z][a-z0-9+.-]*://", "https://");
        }
        return "https://" + url;
    }

    /**
     * Maps the clicked button to the flag through its action command, which equals its label. A
     * command matching neither constant selects the certificate button without touching the flag.
     * The sub-panel is rebuilt in every case.
     */
    private void setAuthorisationMethodRadioButtonStateChanged(ActionEvent actionEvent) {
        JRadioButton source = (JRadioButton) actionEvent.getSource();
        String checkBoxCommand = source.getActionCommand();
        if (BASIC_AUTH_RADIO_BUTTON_TEXT.equals(checkBoxCommand)) {
            setBasicAuthorisation(true);
        } else if (CERT_AUTH_RADIO_BUTTON_TEXT.equals(checkBoxCommand)) {
            setBasicAuthorisation(false);
        } else {
            certAuthRadioButton.setSelected(true);
        }

        timeStampingAuthorisationPanelUpdateUI();
    }

    private boolean isBasicAuthorisationEnabled() {
        return basicAuthorisationEnabled;
    }

    private void setBasicAuthorisation(boolean basicAuthorisation) {
        basicAuthorisationEnabled = basicAuthorisation;
    }

    /**
     * Designer-built layout; the texts set here are placeholders that setRes2Component overwrites,
     * and the empty timestampAuthorisationPanel is swapped out by params2Components.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new ButtonGroup();
        useDefaultCheckBox = new JCheckBox();
        serverPanel = new JPanel();
        addressLabel = new JLabel();
        politicsLabel = new JLabel();
        urlTextField = new JTextField();
        policyTextField = new JTextField();
        basicAuthRadioButton = new JRadioButton();
        certAuthRadioButton = new JRadioButton();
        timeStampingBackgroundPanel = new JPanel();
        timestampAuthorisationPanel = new JPanel();

        setPreferredSize(new Dimension(550, 345));

        useDefaultCheckBox.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        // Selected before the item listener is attached, so this fires no event; params2Components
        // later sets the real state.
        useDefaultCheckBox.setSelected(true);
        useDefaultCheckBox.setText("U\u017cywaj domy\u015blnej konfiguracji");
        useDefaultCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useDefaultCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                useDefaultCheckBoxItemStateChanged(evt);
            }
        });

        // createTitledBorder is used so that setRes2Component can later cast the border to
        // TitledBorder and retitle it.
        serverPanel.setBorder(BorderFactory.createTitledBorder(null, "Serwer znakowania czasem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));
        serverPanel.setFont(new Font("Arial", Font.PLAIN, 11));

        addressLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        addressLabel.setText("Adres:");

        politicsLabel.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N
        politicsLabel.setText("Polityka: ");

        urlTextField.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N

        policyTextField.setFont(new Font("Arial", Font.PLAIN, 11)); // NOI18N

        GroupLayout serverPanelLayout = new GroupLayout(serverPanel);
        serverPanel.setLayout(serverPanelLayout);
        serverPanelLayout.setHorizontalGroup(
                serverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(serverPanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(politicsLabel)
                                        .addComponent(addressLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(policyTextField, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 212, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(urlTextField))
                                .addGap(10, 10, 10))
        );
        serverPanelLayout.setVerticalGroup(
                serverPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(serverPanelLayout.createSequentialGroup()
                                .addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(urlTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(addressLabel))
                                .addGap(9, 9, 9)
                                .addGroup(serverPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(politicsLabel)
                                        .addComponent(policyTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        basicAuthRadioButton.setText("Autoryzacja loginem i has\u0142em");

        certAuthRadioButton.setText("Autoryzacja certyfikatem");

        // A single-row grid with one child, so whichever authorisation sub-panel is present fills
        // the whole background panel.
        timeStampingBackgroundPanel.setLayout(new GridLayout(1, 0));

        timestampAuthorisationPanel.setMinimumSize(new Dimension(399, 212));
        timestampAuthorisationPanel.setPreferredSize(new Dimension(399, 218));

        GroupLayout timestampAuthorisationPanelLayout = new GroupLayout(timestampAuthorisationPanel);
        timestampAuthorisationPanel.setLayout(timestampAuthorisationPanelLayout);
        timestampAuthorisationPanelLayout.setHorizontalGroup(
                timestampAuthorisationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );
        timestampAuthorisationPanelLayout.setVerticalGroup(
                timestampAuthorisationPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );

        timeStampingBackgroundPanel.add(timestampAuthorisationPanel);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(serverPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addGap(6, 6, 6)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(useDefaultCheckBox)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(certAuthRadioButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(basicAuthRadioButton)))
                                .addContainerGap(263, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(timeStampingBackgroundPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(useDefaultCheckBox)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(certAuthRadioButton)
                                        .addComponent(basicAuthRadioButton))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(timeStampingBackgroundPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(serverPanel, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

    }//GEN-END:initComponents

    /**
     * Stores the checkbox state in the profile immediately and reloads. Ticking it switches the
     * fields to the default profile's values and disables them; unticking shows the profile's own
     * values again and enables editing.
     */
    private void useDefaultCheckBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_useDefaultCheckBoxItemStateChanged
        profile.getTimeStampingProperties().setUseDefaultConfig(useDefaultCheckBox.isSelected());
        params2Components();
    }//GEN-LAST:event_useDefaultCheckBoxItemStateChanged

    /**
     * On the default profile, its time-stamping properties are replaced with those of the start
     * default profile from ConfigManager. On any other profile, only useDefaultConfig is set, so
     * it takes its values from the default profile again. In both cases the components are
     * reloaded.
     */
    @Override
    public void restoreDefaults() {
        Profile startProfile = ConfigManager.getStartDefaultProfile();

        if (profile.isDefaultProfile()) {
            // przywracanie domyślnych ustawień na kompie - (taki "default profil")
            profile.setTimeStampingProperties(startProfile.getTimeStampingProperties());
        } else {
            // przywracanie domyślnych ustawień przez "domyślny profil" - czyli tylko wybranie odpowiedniej
            // checkboxa
            profile.getTimeStampingProperties().setUseDefaultConfig(true);
        }
        params2Components();
    }
}
