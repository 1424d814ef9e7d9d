/*
 * Runnable that, when the marker is null, shows the processor's window if it is hidden and then
 * calls isFinished, ignoring the result.
 */
package pl.com.galmelix.crypto.library;

class VerificationTask implements Runnable
{
    final SignatureTaskProcessor app;

    VerificationTask(SignatureTaskProcessor processor)
     {
        app = processor;
    }

    @Override
	public void run()
    {
    String[] marker = SignatureTaskProcessor.getMarker();
        boolean visible = app.window.isVisible();
        if(marker == null)
        {
            if(!visible)
                app.window.setVisible( true );
            app.isFinished(); } 
    }
}
