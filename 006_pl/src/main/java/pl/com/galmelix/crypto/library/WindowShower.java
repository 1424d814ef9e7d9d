/*
 * A Runnable that makes the given ProgressDialog visible when run; it stores a TaskProcessor too,
 * but run uses only the window.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.digitalsignature.gui.ProgressDialog;

class WindowShower implements Runnable {
    final TaskProcessor taskProcessor;
    final ProgressDialog window;

    WindowShower(TaskProcessor taskProcessor, ProgressDialog window) {
        this.taskProcessor = taskProcessor;
        this.window = window;
    }

    @Override
    public void run() {
        window.setVisible(true);
    }
}
