package pl.com.galmelix.digitalsignature.gui;

import javax.swing.JFrame;

final class OptionsDialogLauncher implements Runnable {

    @Override
    public void run() {
        OptionsDialog od = new OptionsDialog(new JFrame(), true, null, false, true);
        od.setVisible(true);
    }
}
