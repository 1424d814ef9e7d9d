/*
 * When SignatureTaskProcessor.getMarker() returns null, makes the controller's window visible if
 * it is hidden, then calls the controller's isFinished and ignores its result; otherwise it does
 * nothing.
 */
package pl.com.galmelix.crypto.library;

class ControllerRunner
implements Runnable {

    final SignatureTaskProcessor controller;

    ControllerRunner ( SignatureTaskProcessor controller ) {
        this.controller = controller;
    }

    @Override
	public void run () {
        boolean B = SignatureTaskProcessor.getMarker() == null;

        boolean form = controller.window.isVisible();

        if ( B ) {
            if ( !form ) {
                controller.window.setVisible( true );
            }
            controller.isFinished();
        }
    }
}
