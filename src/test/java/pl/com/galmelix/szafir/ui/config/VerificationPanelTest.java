package pl.com.galmelix.szafir.ui.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galmelix.szafir.TestFolders;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.VerificationProperties;
import pl.com.galmelix.szafir.resources.ResourceManager;

class VerificationPanelTest {

    @BeforeAll
    static void folders() throws Exception {
        TestFolders.useTemporaryUserHome();
    }

    // a user profile following the default configuration shows the default profile's values,
    // read-only; unticking "use default" lets the user choose, and the page writes the choice
    // into the profile
    @Test
    void pageWritesTheUsersChoiceIntoTheProfile() {
        Profile profile = new Profile("user", false);
        profile.getVerificationProperties().setUseDefaultConfig(true);
        VerificationPanel panel = new VerificationPanel(profile, ConfigManager.getStartDefaultProfile());
        JCheckBox useDefault = box(panel, ResourceManager.getString(AbstractConfigPanel.class, "useDefaultCheckBox"));
        JCheckBox useTSL = box(panel, ResourceManager.getString(VerificationPanel.class, "useTSL.checkBox"));
        assertTrue(useDefault.isSelected());
        assertTrue(useTSL.isSelected());
        assertFalse(useTSL.isEnabled());

        useDefault.doClick();
        assertTrue(useTSL.isEnabled());
        useTSL.doClick();
        panel.components2params();

        VerificationProperties prop = profile.getVerificationProperties();
        assertFalse(prop.isUseDefaultConfig());
        assertFalse(prop.isUseTSL());
    }

    // restoring the defaults makes a user profile follow the default configuration again
    @Test
    void restoringDefaultsFollowsTheDefaultProfileAgain() {
        Profile profile = new Profile("user", false);
        VerificationPanel panel = new VerificationPanel(profile, ConfigManager.getStartDefaultProfile());
        JCheckBox useTSL = box(panel, ResourceManager.getString(VerificationPanel.class, "useTSL.checkBox"));
        assertTrue(useTSL.isEnabled());

        panel.restoreDefaults();

        assertTrue(profile.getVerificationProperties().isUseDefaultConfig());
        assertFalse(useTSL.isEnabled());
    }

    private static JCheckBox box(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JCheckBox && text.equals(((JCheckBox) component).getText())) {
                return (JCheckBox) component;
            }
            if (component instanceof Container) {
                JCheckBox found = box((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
