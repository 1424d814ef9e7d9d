package pl.com.galmelix.crypto.library.gui;

/** Opens the frame (its main hands this to the event thread). */
class InfoFrameStarter implements Runnable {

    @Override
    public void run() {
        // Created here so the frame is built on the thread that runs this task.
        new InfoFrame().setVisible(true);
    }
}
