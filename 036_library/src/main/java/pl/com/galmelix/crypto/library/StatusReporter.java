/*
 * Handles a message by closing out the controller's current task. It marks the task processed,
 * then logs the task's details if it failed, was cancelled or was interrupted, and its summary
 * otherwise, under the given title with code 2999. It then finishes the task and calls updateView
 * with false. The first call made while completion has not been shown also sets the status panel's
 * message and calls onCompletion. The status panel is finished on every call.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.library.gui.MessageHandler;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;

public class StatusReporter
implements MessageHandler {

    final ConfigFlags controller;

    public StatusReporter ( ConfigFlags controller ) {
        this.controller = controller;
    }

    public void showMessage ( String errorTitle ) {

        boolean B = ConfigFlags.isFlagged();

        // The current task is fetched afresh for each step rather than held in a local, so each
        // step acts on whatever task the controller holds at that moment.
        ConfigFlags.getCurrentTask( controller ).setProcessed( true );

        // Failure is checked before cancellation and interruption, but all three log the details
        // the same way.
        if ( B ||
                ConfigFlags.getCurrentTask( this.controller ).isFailed() ) {
            this.controller.messageLog.add( ConfigFlags.getCurrentTask( controller ).getDetails(), errorTitle, 2999 );
        } else if ( B ||
                ConfigFlags.getCurrentTask( this.controller ).isCancelled() ) {
            this.controller.messageLog.add( ConfigFlags.getCurrentTask( controller ).getDetails(), errorTitle, 2999 );
        } else if ( B ||
                ConfigFlags.getCurrentTask( this.controller ).isInterrupted() ) {
            this.controller.messageLog.add( ConfigFlags.getCurrentTask( controller ).getDetails(), errorTitle, 2999 );
        } else {
            this.controller.messageLog.add( ConfigFlags.getCurrentTask( controller ).getSummary(), errorTitle, 2999 );
        }

        controller.finishTask( ConfigFlags.getCurrentTask( this.controller ) );

        controller.updateView( ConfigFlags.getCurrentTask( controller ), false );

        if ( !B &&
                !ConfigFlags.isCompletionShown( controller ) ) {
            // The shown flag is set before the message and onCompletion, so later calls skip this
            // block until something clears the flag.
            ConfigFlags.setCompletionShown( this.controller, true );
            this.controller.statusPanel.setMessage( MessageManagerLib.getMessage( messageKey ) );
            ConfigFlags.onCompletion( this.controller );
        }

        this.controller.statusPanel.finish();
    }

	private static final String messageKey = decode( "" );

    // Decodes an obfuscated string constant.
    private static String decode ( String text ) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch ( index % 7 ) {
                case 0 :
                    mask = 74;
                    break;
                case 1 :
                    mask = 4;
                    break;
                case 2 :
                    mask = 1;
                    break;
                case 3 :
                    mask = 96;
                    break;
                case 4 :
                    mask = 44;
                    break;
                case 5 :
                    mask = 21;
                    break;
                default :
                    mask = 66;
                    break;
            }
            // Reversible per-character XOR of 18 with one of seven masks chosen by index modulo 7.
            chars[index] = (char) ( chars[index] ^ ( 18 ^ mask ) );
            index++;
        } while ( index < chars.length );
        return new String( chars ).intern();
    }

}
