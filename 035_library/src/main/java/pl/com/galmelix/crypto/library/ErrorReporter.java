/*
 * Handles an error reported for the processor's current node. It marks the node failed and appends
 * the message to the node's main log, detail log or both. It then refreshes and redisplays the
 * node, shows an error dialog once per error state and finally tells the window the task is
 * finished. The node is looked up again through SignatureTaskProcessor.getCurrentNode at each
 * step. The processor's error-state flag keeps the dialog and notifyError from repeating.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.library.c.MessageManagerLib;

public class ErrorReporter implements pl.com.galmelix.crypto.library.gui.ErrorListener {
	final SignatureTaskProcessor frame;
	/**
	 * Key passed to MessageManagerLib.getMessage for the error dialog's text.
	 */
	private static final String messageKey;
	static {
		// decodes the obfuscated literal; the first character is always processed
		char[] chars = "".toCharArray();
		int n = 0;
		do {
			int n4;
			switch (n % 7) {
			case 0:
				n4 = 105;
				break;
			case 1:
				n4 = 70;
				break;
			case 2:
				n4 = 109;
				break;
			case 3:
				n4 = 22;
				break;
			case 4:
				n4 = 96;
				break;
			case 5:
				n4 = 101;
				break;
			default:
				n4 = 60;
				break;
			}
			chars[n] = (char) (chars[n] ^ (43 ^ n4));
			n++;
		} while (n < chars.length);
		messageKey = new String(chars).intern();
	}
	
	public ErrorReporter(SignatureTaskProcessor frame){
		this.frame = frame;
	}
	
	public void reportError(String errorMessage) {
		SignatureTaskProcessor.getCurrentNode(this.frame).setFailed(true);
		String[] K = SignatureTaskProcessor.getMarker();
		
		// With no marker, a node not in cmd, test or binary mode logs only to its main log;
		// otherwise the message goes to the detail log, and also to the main log when a marker
		// exists.
		if(K == null && !SignatureTaskProcessor.getCurrentNode(this.frame).isCmd() && !SignatureTaskProcessor.getCurrentNode(this.frame).isTestMode() && !SignatureTaskProcessor.getCurrentNode(this.frame).isBinary()){
			this.frame.messageLog.append(SignatureTaskProcessor.getCurrentNode(this.frame).getMainLog(), errorMessage, 2999);
			
		}else{
			this.frame.messageLog.append(SignatureTaskProcessor.getCurrentNode(this.frame).getDetailLog(), errorMessage, 2999);
			if(K != null)
			{
				this.frame.messageLog.append(SignatureTaskProcessor.getCurrentNode(this.frame).getMainLog(), errorMessage, 2999);
			}
		}

		this.frame.refreshNode(SignatureTaskProcessor.getCurrentNode(this.frame));
		this.frame.showNodeDetails(SignatureTaskProcessor.getCurrentNode(this.frame), false);
		// Only while the error state is unset does an error raise the dialog; setting the state
		// first means later errors skip the dialog and notifyError.
		if(K == null && !SignatureTaskProcessor.isErrorState(this.frame))
		{
			SignatureTaskProcessor.setErrorState(this.frame, true);
			this.frame.window.showError(MessageManagerLib.getMessage(messageKey));
			SignatureTaskProcessor.notifyError(this.frame);
		}

		this.frame.window.onTaskFinished();
	}
}
