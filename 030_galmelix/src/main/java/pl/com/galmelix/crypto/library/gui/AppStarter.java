package pl.com.galmelix.crypto.library.gui;

/** Opens the frame (its main hands this to the event thread). */
class AppStarter implements Runnable {

    @Override
    public void run() {
        // Each run builds a new frame, so running this twice opens two windows.
        new MainWindow().setVisible(true);
    }
}
