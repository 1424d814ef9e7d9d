/*
 * Creates a MainFrame and makes it visible; MainFrame.main queues it on the event queue.
 */
package pl.com.galmelix.crypto.library.gui;

class MainFrameLauncher implements Runnable {

    public void run() {
        new MainFrame().setVisible(true);
    }
}
