/*
 * Runnable that repeatedly shows the processor's current node with the finished state and returns
 * once the processor reports finished. When no marker is set, each pass also blanks the status bar
 * if one exists. With a marker set, finishing instead enters an inner loop that keeps showing the
 * current node and never returns.
 */
package pl.com.galmelix.crypto.library;

class UiUpdateTask implements Runnable {
	final UiDispatchThread owner;
		UiUpdateTask(UiDispatchThread owner){
			this.owner = owner;
		}
		@Override
		public void run() {
			String[] K = SignatureTaskProcessor.getMarker();
			// keeps updating the current node until the frame reports it is finished
			while(true){
				// finished is read afresh on every pass, so the current node is redisplayed until
				// the processor's state changes.
				boolean finished = UiDispatchThread.getFrame(this.owner).isFinished();
				if(finished)
				{
					if(K == null){
						return;
					}
					while(true)
					{
						UiDispatchThread.getFrame(this.owner).showNodeDetails(SignatureTaskProcessor.getCurrentNode(UiDispatchThread.getFrame(this.owner)), finished);
					}
				}

				if(K == null){
					if(SignatureTaskProcessor.getStatusBar(UiDispatchThread.getFrame(this.owner)) != null)
					{
						SignatureTaskProcessor.getStatusBar(UiDispatchThread.getFrame(this.owner)).setStatus("");
					}
				}

				UiDispatchThread.getFrame(this.owner).showNodeDetails(SignatureTaskProcessor.getCurrentNode(UiDispatchThread.getFrame(this.owner)), finished);
			}
		}
	}
