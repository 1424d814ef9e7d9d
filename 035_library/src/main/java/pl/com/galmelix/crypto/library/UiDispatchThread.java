package pl.com.galmelix.crypto.library;

import javax.swing.SwingUtilities;

public class UiDispatchThread extends Thread {
	final CryptoFrame frame;
	public UiDispatchThread(CryptoFrame frame)
	{
		super();
		this.frame = frame;
	}
	@Override
	public void run(){
		SwingUtilities.invokeLater(new UiUpdateTask(this));
	}

	static CryptoFrame getFrame(UiDispatchThread thread)
	{
		return thread.frame;
	}

}
