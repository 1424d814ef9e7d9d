package pl.com.galmelix.crypto.library;

class ControllerRunner
implements Runnable {

    final ConfigFlags controller;

    ControllerRunner ( ConfigFlags controller ) {
        this.controller = controller;
    }

    @Override
	public void run () {
        boolean B = ConfigFlags.isEnabled();

        boolean form = controller.statusPanel.isOpened();

        if ( B ) {
            if ( !form ) {
                controller.statusPanel.open();
            }
            controller.processQueue();
        }
    }
}
