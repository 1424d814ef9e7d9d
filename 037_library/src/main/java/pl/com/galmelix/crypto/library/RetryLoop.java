package pl.com.galmelix.crypto.library;

class RetryLoop implements Runnable
{
    final UiDispatchThread owner;

    RetryLoop(UiDispatchThread arg0)
    {
        owner = arg0;
    }

    @Override
	public void run()
    {
        String[] arg7 = SignatureTaskProcessor.getMarker();
        // repeats until the controller reports the task as complete
        while(true)
        {
            boolean flag = owner.frame.isFinished();
            if(!flag)
            {
                if(arg7 == null)
                {
                    if(SignatureTaskProcessor.getStatusBar(owner.frame) != null)
                        SignatureTaskProcessor.getStatusBar(owner.frame).setStatus("");
                }
                owner.frame.showNodeDetails(SignatureTaskProcessor.getCurrentNode(owner.frame), flag);
                continue;
            }
            if(arg7 == null)
                return;
            while(true)
                owner.frame.showNodeDetails(SignatureTaskProcessor.getCurrentNode(owner.frame), flag);
        }
    }
}
