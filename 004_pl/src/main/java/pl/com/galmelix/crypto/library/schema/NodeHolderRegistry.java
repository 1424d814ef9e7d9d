package pl.com.galmelix.crypto.library.schema;

import pl.com.galmelix.xml.NodeHolder;

/**
 * The obfuscator's switch that {@link ValidatedXmlLoader} reads (in no part; written from its caller): nothing sets
 * it, so the loader takes its ordinary path, as its twin, 003's {@code SchemaParser}, always does.
 */
public class NodeHolderRegistry {
	/**
	 * Nothing in this class assigns it, so getHolders returns null.
	 */
	private static NodeHolder[] holders;

	public static NodeHolder[] getHolders() {
		return holders;
	}
}
