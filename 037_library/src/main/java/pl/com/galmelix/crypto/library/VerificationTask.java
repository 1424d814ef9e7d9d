package pl.com.galmelix.crypto.library;

class VerificationTask implements Runnable
{
    final LibraryController app;

    VerificationTask(LibraryController arg0)
     {
        app = arg0;
    }

    @Override
	public void run()
    {
    String[] arg0 = LibraryController.getControlFlags();
        boolean flag = app.progressDialog.isDialogShown();
        if(arg0 == null)
        {
            if(!flag)
                app.progressDialog.showDialog();
            app.tryComplete(); } 
    }
}
