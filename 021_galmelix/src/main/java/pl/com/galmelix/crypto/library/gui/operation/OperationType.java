package pl.com.galmelix.crypto.library.gui.operation;

/**
 * The operation a task window runs; its mode panel lists the steps of that operation.
 */
public enum OperationType {
	/**
	 * Only SIGN lets the PDF preview sign; ContentLoader locks the view for every other value.
	 */
	SIGN, VERIFY, ENCRYPT, DECRYPT, OTHER
}
