/*
 * Lets a caller ask a response source which kind it is.
 */
package pl.com.galmelix.localstore;

public interface ResponseSource {

	public abstract RevocationKind getType();

}
