/*
 * A single-method callback that receives one String, so a lambda can implement it.
 */
package pl.com.galmelix.crypto.library.gui;

public interface StringCallback {
	public void accept(String value);
}
