package pl.com.galmelix.szafir.ui.config;

import javax.swing.JPanel;

import pl.com.galmelix.szafir.config.Profile;

/**
 * A settings page of a profile: it shows the profile (the default profile beside it for the
 * groups that use the default configuration), writes the screen back into the profile, and can
 * restore the start-up values.
 */
public abstract class AbstractConfigPanel extends JPanel {

    /**
     * Protected so pages read and change the profile directly; components2params writes into this
     * same object.
     */
    protected Profile profile;
    protected Profile defaultProfile;

    public AbstractConfigPanel(Profile profile, Profile defaultProfile) {
        this.profile = profile;
        this.defaultProfile = defaultProfile;
    }

    /**
     * The profile being edited, not a copy.
     */
    public Profile getProfile() {
        return profile;
    }

    /** Writes the values on screen into the profile. */
    public abstract void components2params();

    public abstract void restoreDefaults();
}
