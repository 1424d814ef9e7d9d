/*
 * Contract for the time-stamping authorisation panels: fill the controls from a profile, then
 * write the chosen settings back into TimeStampingProperties.
 */
package pl.com.galmelix.szafir.ui.assistant.compact;

import pl.com.galmelix.szafir.config.Profile;
import pl.com.galmelix.szafir.config.TimeStampingProperties;

public interface TimeStampAuthorisationPanel {

    public void params2Components(Profile currentProfile, Profile defaultProfile);

    public void components2params(TimeStampingProperties timeStampingProperties);
}
