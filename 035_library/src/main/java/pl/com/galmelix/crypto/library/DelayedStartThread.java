/*
 * Thread that sleeps five seconds and then calls continueProcessing on the processor it holds; any
 * exception from the sleep or the call is printed and not rethrown.
 */
package pl.com.galmelix.crypto.library;

class DelayedStartThread extends Thread {
	
	final SignatureTaskProcessor frame;
	private DelayedStartThread(SignatureTaskProcessor frame)
	{
		super();
		this.frame = frame;
	}
	
	@Override
	public void run(){
		try {
			java.lang.Thread.sleep(5000L);
			this.frame.continueProcessing();
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}

	}

	// package-visible entry point to the private constructor
	DelayedStartThread(SignatureTaskProcessor frame, DelayedStartThread other)
	{
		// The second argument is ignored; only frame is kept.
		this(frame);
	}
}
