package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.NodeHolder;

/**
 * The items of a signing task (SigningTaskItem, PKCS7ParallelSigningItem, XAdESCounterSigningItem,
 * PAdESSerialSigningItem): each carries the SigningResult written back into the task list.
 */
public abstract class AbstractSigningItem extends NodeHolder {

	/**
	 * Stays null until a result is set; each item type supplies its own encodeXML.
	 */
	protected SigningResult signingResult = null;

	public SigningResult getSigningResult() {
		return signingResult;
	}

	public void setSigningResult(SigningResult signingResult) {
		this.signingResult = signingResult;
	}

	public abstract byte[] encodeXML(String indent, String encoding);
}
