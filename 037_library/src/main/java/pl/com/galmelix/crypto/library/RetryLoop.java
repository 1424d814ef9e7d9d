package pl.com.galmelix.crypto.library;

class RetryLoop implements Runnable
{
    final UiDispatchThread owner;

    RetryLoop(UiDispatchThread dispatchThread)
    {
        owner = dispatchThread;
    }

    @Override
	public void run()
    {
        String[] marker = SignatureTaskProcessor.getMarker();
        // repeats until the controller reports the task as complete
        while(true)
        {
            boolean flag = owner.frame.isFinished();
            if(!flag)
            {
                if(marker == null)
                {
                    if(SignatureTaskProcessor.getStatusBar(owner.frame) != null)
                        SignatureTaskProcessor.getStatusBar(owner.frame).setStatus("");
                }
                owner.frame.showNodeDetails(SignatureTaskProcessor.getCurrentNode(owner.frame), flag);
                continue;
            }
            if(marker == null)
                return;
            while(true)
                owner.frame.showNodeDetails(SignatureTaskProcessor.getCurrentNode(owner.frame), flag);
        }
    }
}
