package pl.com.galmelix.crypto.library;

class VerificationTask implements Runnable
{
    final SignatureTaskProcessor app;

    VerificationTask(SignatureTaskProcessor arg0)
     {
        app = arg0;
    }

    @Override
	public void run()
    {
    String[] arg0 = SignatureTaskProcessor.getMarker();
        boolean flag = app.window.isVisible();
        if(arg0 == null)
        {
            if(!flag)
                app.window.setVisible( true );
            app.isFinished(); } 
    }
}
