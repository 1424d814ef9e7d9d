/*
 * Thread whose run only queues a UiUpdateTask on the Swing event dispatch thread and returns;
 * getFrame lets that task reach the processor.
 */
package pl.com.galmelix.crypto.library;

import javax.swing.SwingUtilities;

public class UiDispatchThread extends Thread {
	final SignatureTaskProcessor frame;
	public UiDispatchThread(SignatureTaskProcessor frame)
	{
		super();
		this.frame = frame;
	}
	@Override
	public void run(){
		SwingUtilities.invokeLater(new UiUpdateTask(this));
	}

	static SignatureTaskProcessor getFrame(UiDispatchThread thread)
	{
		return thread.frame;
	}

}
