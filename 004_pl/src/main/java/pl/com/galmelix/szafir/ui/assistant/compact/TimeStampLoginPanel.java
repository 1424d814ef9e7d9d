/*
 * Swing panel for time-stamping authorisation by login and password. params2Components fills the
 * two fields from the profile, or read-only from the default profile when a non-default profile
 * defers to it. components2params turns basic auth on and copies the field contents back. It also
 * clears the certificate and resets the limitation type, so the properties carry only this mode's
 * settings.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.TimeStampingProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.CertificateLimitationType;
import pl.com.galmelix.szafir.util.UIHelper;

public class TimeStampLoginPanel extends JPanel implements TimeStampAuthorisationPanel {

    /**
     * Holds the titled border and all fields; setRes2Component casts its border to TitledBorder.
     */
    private JPanel certPanel;
    private JLabel loginLabel;
    private JTextField loginTextField;
    private JLabel passwordLabel;
    private JPasswordField passwordTextField;

    /** Creates new form TimeStampLoginPanel */
    public TimeStampLoginPanel() {
        initComponents();
        // Runs after initComponents so the localized title and labels overwrite the texts set
        // there.
        setRes2Component();
    }

    private void setRes2Component() {
        ((TitledBorder) certPanel.getBorder()).setTitle(ResourceManager.getString(TimeStampLoginPanel.class, "title"));
        loginLabel.setText(ResourceManager.getString(TimeStampLoginPanel.class, "loginLabel"));
        passwordLabel.setText(ResourceManager.getString(TimeStampLoginPanel.class, "passwordLabel"));
        UIHelper.setFontBold((TitledBorder)certPanel.getBorder());
    }

    /**
     * A non-default profile with useDefaultConfig shows the default profile's login and password
     * with both fields disabled; otherwise the profile's own values are shown and editable. A null
     * value simply empties a field.
     */
    @Override
    public void params2Components(Profile profile, Profile defaultProfile) {
        TimeStampingProperties prop = profile.getTimeStampingProperties();
        if (!profile.isDefaultProfile() && prop.isUseDefaultConfig()) {
            TimeStampingProperties defaultProp = defaultProfile.getTimeStampingProperties();
            loginTextField.setEnabled(false);
            passwordTextField.setEnabled(false);
            loginTextField.setText(defaultProp.getBasicAuthLogin());
            passwordTextField.setText(defaultProp.getBasicAuthPassword());
        } else {
            loginTextField.setEnabled(true);
            passwordTextField.setEnabled(true);
            loginTextField.setText(prop.getBasicAuthLogin());
            passwordTextField.setText(prop.getBasicAuthPassword());
        }
    }

    /**
     * Copies the fields even when they are disabled, so with the default configuration shown it
     * writes the default profile's values into the given properties. getPassword returns a char
     * array, which is turned into a String for storage. The certificate is dropped and the
     * limitation set to the ordinal of EVERY_DEFINITE_CERT.
     */
    @Override
    public void components2params(TimeStampingProperties timeStampingProperties) {
        timeStampingProperties.setUseBasicAuth(true);
        timeStampingProperties.setBasicAuthLogin(loginTextField.getText());
        String pass = new String(passwordTextField.getPassword());
        timeStampingProperties.setBasicAuthPassword(pass);
        timeStampingProperties.setCertificate(null);
        timeStampingProperties.setLimitationType(CertificateLimitationType.EVERY_DEFINITE_CERT.ordinal());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        certPanel = new JPanel();
        loginTextField = new JTextField();
        loginLabel = new JLabel();
        passwordLabel = new JLabel();
        passwordTextField = new JPasswordField();

        // This panel and certPanel both prefer 399 by 212 pixels.
        setPreferredSize(new Dimension(399, 212));

        certPanel.setBorder(BorderFactory.createTitledBorder(null, "Login i has\u0142o us\u0142ugi znakowania czasem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.PLAIN, 11)));
        certPanel.setFont(new Font("Arial", Font.PLAIN, 11));
        certPanel.setPreferredSize(new Dimension(399, 212));

        loginLabel.setText("Login");

        passwordLabel.setText("Has\u0142o");

        passwordTextField.setText("jPasswordField1");

        GroupLayout certPanelLayout = new GroupLayout(certPanel);
        certPanel.setLayout(certPanelLayout);
        // Labels and fields share one non-resizable column (the false argument), whose width
        // follows the password field's preferred 260. The trailing container gap, preferred 117
        // and stretchable, absorbs extra width.
        certPanelLayout.setHorizontalGroup(
            certPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(certPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(certPanelLayout.createParallelGroup(Alignment.LEADING, false)
                    .addComponent(passwordLabel)
                    .addComponent(loginLabel)
                    .addComponent(loginTextField)
                    .addComponent(passwordTextField, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE))
                .addContainerGap(117, Short.MAX_VALUE))
        );
        // Label and field pairs stack at preferred heights with related spacing; a bottom gap (0
        // minimum, 103 preferred, stretchable) takes the remaining height so the fields stay at
        // the top.
        certPanelLayout.setVerticalGroup(
            certPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(certPanelLayout.createSequentialGroup()
                .addComponent(loginLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(loginTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(passwordLabel)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(passwordTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 103, Short.MAX_VALUE))
        );

        // certPanel fills this panel in both directions.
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
}
