package pl.com.galmelix.crypto.applet;

import java.security.AccessController;

/**
 * This is a runnable which executes an applet's action in a privileged block.
 */
class PrivilegedRunTask implements Runnable {

    /**
     * The applet which actions are executed.
     */
    final CryptoApplet2 applet;

    /**
     * The action to be executed.
     */
    final CryptoAction action;

    /**
     * Creates instance of the class. It creates the runnable for given applet to execute
     * the action.
     * @param applet the applet which actions are executed.
     * @param action the action to be executed.
     */
    PrivilegedRunTask(CryptoApplet2 applet, CryptoAction action) {
        this.applet = applet;
        this.action = action;
    }

    /**
     * Executes the action in a privileged block.
     * @see Runnable#run()
     */
    public void run() {
        try {
            String taskResult = (String) AccessController.doPrivileged(action);
            if (CryptoApplet2.isLogEnabled(applet) || !CryptoApplet2.callJsFor(applet, taskResult)) {
                CryptoApplet2.setPendingResult(applet, taskResult);
            }
        } catch(Exception e) {
            if (!CryptoApplet2.isLogEnabled(applet)) {
                CryptoApplet2.logJsErrorFor(applet, CryptoAction.describe(action).toString(), e);
            }
        }
    }
}
