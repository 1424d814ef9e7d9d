/*
 * Entry point that parses the command line with JCommander, pairing global options with a
 * "signEncrypt" subcommand. Help prints usage. With no subcommand the GUI starts, and signEncrypt
 * runs a SignCommand whose result becomes the process exit status.
 */
package pl.gov.zendetor.giif.signencrypt;

import com.beust.jcommander.JCommander;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.gov.zendetor.giif.signencrypt.cli.ParametersMain;
import pl.gov.zendetor.giif.signencrypt.cli.ParametersSignCommand;
import pl.gov.zendetor.giif.signencrypt.cli.SignCommand;
import pl.gov.zendetor.giif.signencrypt.gui.GUI;

public class Main {

    private static final Logger log = LoggerFactory.getLogger(Main.class);
    private static final String SIGN_ENCRYPT_COMMAND_NAME = "signEncrypt";

    public static void main(String[] args) {
        ParametersMain parametersMain = new ParametersMain();
        ParametersSignCommand parametersSignCommand = new ParametersSignCommand();
        JCommander jc = JCommander.newBuilder()
                .addObject(parametersMain)
                .addCommand(SIGN_ENCRYPT_COMMAND_NAME, parametersSignCommand)
                .build();

        // Fills both parameter objects from args; JCommander throws a ParameterException on
        // unknown or malformed options.
        jc.parse(args);        
        
        if (parametersMain.isHelp()) {
            jc.usage();
        } else if (jc.getParsedCommand() == null) {
            log.debug("No parameters, launching GUI.");
            GUI.startGui();
        } else {
            switch (jc.getParsedCommand()) {
                case SIGN_ENCRYPT_COMMAND_NAME:
                    SignCommand command = new SignCommand(parametersMain, parametersSignCommand);
                    // The value from perform becomes the process exit status.
                    System.exit(command.perform());
                    break;
            }
        }
    }
}
