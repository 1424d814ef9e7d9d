/*
 * Global command-line options, bound by JCommander; only the help flag is read.
 */
package pl.gov.zendetor.giif.signencrypt.cli;

import com.beust.jcommander.Parameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParametersMain {

    private static final Logger log = LoggerFactory.getLogger(ParametersMain.class);

    private static final String DEFAULT_SETTINGS_FILE_NAME = "szafir-sdk-windows-settings.xml";

    /**
     * Main checks this flag before any subcommand, so it wins over other arguments.
     */
    @Parameter(names = "--help", description = "Show usage.")
    private boolean help;

    public boolean isHelp() {
        return help;
    }
}
