package pl.com.galmelix.crypto.library.gui;

/** Opens the frame (its main hands this to the event thread). */
class SignatureInfoFrameLauncher implements Runnable {

    @Override
    public void run() {
        // Each run builds a new frame, so it should be queued on the event thread once.
        new SignatureInfoFrame().setVisible(true);
    }
}
