package pl.com.galmelix.crypto.library;

import pl.com.galmelix.digitalsignature.dialog.ProgressDialog2;

class WindowShower implements Runnable {
    final TaskProcessor taskProcessor;
    final ProgressDialog2 window;

    WindowShower(TaskProcessor taskProcessor, ProgressDialog2 window) {
        this.taskProcessor = taskProcessor;
        this.window = window;
    }

    @Override
    public void run() {
        window.setVisible(true);
    }
}
