package pl.com.galmelix.crypto.library;

public class WorkerThread extends Thread {
	
	private CryptoFrame frame=null;
	
	WorkerThread(CryptoFrame frame){
		this.frame=frame;
	}
	
	
	@Override
	public void run(){
		
		this.frame.process();
	}
}
