/*
 * Runnable that polls the dispatch thread's frame until it reports finished. On each unfinished
 * pass it shows the current node's details and, when the marker is null, first clears the status
 * bar text if a status bar exists. Once finished, it returns when the marker is null; otherwise it
 * keeps showing details without checking again.
 */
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
            boolean finished = owner.frame.isFinished();
            if(!finished)
            {
                if(marker == null)
                {
                    if(SignatureTaskProcessor.getStatusBar(owner.frame) != null)
                        SignatureTaskProcessor.getStatusBar(owner.frame).setStatus("");
                }
                owner.frame.showNodeDetails(SignatureTaskProcessor.getCurrentNode(owner.frame), finished);
                continue;
            }
            if(marker == null)
                return;
            while(true)
                owner.frame.showNodeDetails(SignatureTaskProcessor.getCurrentNode(owner.frame), finished);
        }
    }
}
