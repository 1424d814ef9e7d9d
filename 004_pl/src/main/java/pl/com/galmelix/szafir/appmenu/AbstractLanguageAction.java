/*
 * Base for menu actions that each stand for one application language, which the subclass supplies.
 * The action labels itself from the resource key language.<NAME> and shows as selected when its
 * language is the active one. When triggered with a different language, it commits the choice to
 * configuration, sets the default locale, writes the Windows registry value and asks the main
 * frame to refresh its texts.
 */
package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;
import java.util.Locale;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.LanguageCode;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.WinRegistry;
import pl.com.galmelix.util.OSHelper;

public abstract class AbstractLanguageAction extends AbstractBooleanStateAction {

    @Override
    public String getName() {
        // For example, LanguageCode.PL reads the string under key language.PL.
        return ResourceManager.getString("language." + getLanguage().name());
    }

    @Override
    protected String iconResource16() {
        return null;
    }

    @Override
    public boolean getBooleanState() {
        return getLanguage().equals(ConfigManager.getInstance().getGlobalParams().getActiveLanguage());
    }

    protected abstract LanguageCode getLanguage();

    @Override
    public void actionPerformed(ActionEvent evt) {
        ConfigManager configManager = ConfigManager.getInstance();

        // Choosing the language that is already active does nothing: no commit, registry write or
        // frame refresh.
        if (!getLanguage().equals(configManager.getGlobalParams().getActiveLanguage())) {
            configManager.getGlobalParams().setActiveLanguage(getLanguage());
            // The choice is persisted before the locale and registry steps, so it is saved even if
            // they fail.
            configManager.commit();
            Locale locale = new Locale(getLanguage().name().toLowerCase());
            Locale.setDefault(locale);

            if (OSHelper.isWindows()) {

                try {
                    // -2147483647L is HKEY_CURRENT_USER (0x80000001)
                    WinRegistry.createKey(-2147483647L, "Software\\Example Vendor\\SZAFIR");
                    // Only PL writes polish; every other language writes english. Registry errors
                    // are ignored, so the frame refresh below still runs.
                    if (ConfigManager.getInstance().getGlobalParams().getActiveLanguage() == LanguageCode.PL) {
                        WinRegistry.writeStringValue(-2147483647L, "Software\\Example Vendor\\SZAFIR", "lang", "polish");
                    } else
                        WinRegistry.writeStringValue(-2147483647L, "Software\\Example Vendor\\SZAFIR", "lang", "english");

                } catch (Exception ignored) {
                }
            }
            // The refresh comes last, after configuration, default locale and registry already
            // hold the new language.
            MainFrameFactory.getMainFrame().updateLang();
        }

    }

}
