package pl.com.galmelix.crypto.library;

class ProcessRefreshTask implements Runnable {
	final CryptoFrame frame;
	ProcessRefreshTask(CryptoFrame frame){
		this.frame = frame;
	}
	@Override
	public void run()
	{
		frame.view.updateProgress();
		frame.view.updateButtons();
	}
}
