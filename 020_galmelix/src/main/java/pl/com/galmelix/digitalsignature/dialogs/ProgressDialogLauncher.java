/*
 * When run, shows a new ProgressDialog2 whose parent is a freshly created JFrame.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.JFrame;

class ProgressDialogLauncher implements Runnable {

    @Override
    public void run() {
        new ProgressDialog2(new JFrame(), true, null).setVisible(true);
    }
}
