package pl.com.galmelix.szafir.ui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.swing.dialog.BaseDialog;
import pl.com.galmelix.szafir.TestFolders;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.TimeStampingProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.CertificateLimitationType;

class TimeStampingPanelTest {

    @BeforeAll
    static void folders() throws Exception {
        TestFolders.useTemporaryUserHome();
    }

    // the time-stamp page of the profile settings, certificate login: with "advisable certificate"
    // the user picks the certificate in the key dialog (time-stamp mode, the profile's limitation
    // not applied), which stops at its base dialog's hidden table
    @Test
    void choosingTheTimeStampCertificateOpensTheKeyDialog() {
        TimeStampingPanel panel = new TimeStampingPanel(userProfile(), ConfigManager.getStartDefaultProfile());
        AbstractButton select = find(panel, AbstractButton.class, ResourceManager.getString("button.select"));
        assertFalse(select.isEnabled());

        limitation(panel).setSelectedItem(CertificateLimitationType.ADVISABLE_CERT);

        assertTrue(select.isEnabled());
        HiddenTables.assertStopsAt(BaseDialog.class.getName(), select::doClick);
    }

    // the page writes the chosen limitation into the profile, certificate login, with no
    // certificate kept for a limitation that does not name one
    @Test
    void pageWritesTheLimitationIntoTheProfile() {
        Profile profile = userProfile();
        profile.getTimeStampingProperties().setUseBasicAuth(true);
        profile.getTimeStampingProperties().setBasicAuthLogin("login");
        TimeStampingPanel panel = new TimeStampingPanel(profile, ConfigManager.getStartDefaultProfile());
        find(panel, AbstractButton.class, ResourceManager.getString(TimeStampingPanel.class, "radioButton.certAuth")).doClick();

        limitation(panel).setSelectedItem(CertificateLimitationType.QUALIFIED_CERT);
        panel.components2params();

        TimeStampingProperties prop = profile.getTimeStampingProperties();
        assertFalse(prop.isUseBasicAuth());
        assertNull(prop.getBasicAuthLogin());
        assertEquals(CertificateLimitationType.QUALIFIED_CERT.ordinal(), prop.getLimitationType());
        assertNull(prop.getCertificate());
    }

    private static Profile userProfile() {
        Profile profile = new Profile("user", false);
        profile.getTimeStampingProperties().setUseDefaultConfig(false);
        return profile;
    }

    private static JComboBox<?> limitation(Container panel) {
        return find(panel, JComboBox.class, null);
    }

    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)
                    && (text == null || text.equals(((AbstractButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
