/*
 * A `Signer` that produces no markup: both `sign` overloads return null, so callers must accept a
 * null result.
 */
package pl.com.galmelix.xml.signature;

public class NullSigner extends Signer {

    public NullSigner() {
    }

    @Override
    public byte[] sign(String namespaceIndent, String nodeIndent) {
        return null;
    }

    @Override
    public byte[] sign(String declarationXml, String namespaceIndent, String nodeIndent) {
        return null;
    }
}
