/*
 * Thread that, when started, runs processCurrent on the processor given at construction.
 */
package pl.com.galmelix.crypto.library;

public class WorkerThread extends Thread {
	
	private SignatureTaskProcessor frame=null;
	
	WorkerThread(SignatureTaskProcessor frame){
		this.frame=frame;
	}
	
	
	@Override
	public void run(){
		
		this.frame.processCurrent();
	}
}
