package pl.com.galmelix.crypto.library;

class StatusRefreshTask implements Runnable {
	final CryptoFrame frame;
	StatusRefreshTask(CryptoFrame frame){
		this.frame = frame;
	}
	@Override
	public void run()
	{
		frame.view.updateStatus();
	}
}
