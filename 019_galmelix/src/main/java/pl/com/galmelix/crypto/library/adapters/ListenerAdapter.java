package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.ActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;

public abstract class ListenerAdapter {
	
	private ActionListener listener = null;
	
	protected CertificateInfoWrapperFactory wrapperFactory = new CertificateInfoWrapperFactory();
	
	protected void setListener(ActionListener listener) {
		this.listener = listener;
	}
	
	public void reportStart(int currentStage) {
		if (listener != null) {
			listener.stageStarted(currentStage);
		}
	}
	
	public void reportEnd(int currentStage) {
		if (listener != null) {
			listener.stageFinished(currentStage);
		}
	}

}
