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
        boolean flag = app.window.isVisible();
        if(marker == null)
        {
            if(!flag)
                app.window.setVisible( true );
            app.isFinished(); } 
    }
}
