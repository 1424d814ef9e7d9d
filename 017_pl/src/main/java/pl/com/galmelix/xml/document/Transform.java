package pl.com.galmelix.xml.document;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.model.TransformStep;

/**
 * A canonicalization transform of a reference: the referenced node in the canonical form its
 * algorithm names, and its digest.
 */
public class Transform extends TransformStep {

    /** The node canonicalized by the transform's algorithm. */
    public byte[] transformBytes(Node node) throws InvalidCanonicalizerException, CanonicalizationException {
        // The Santuario library must be initialised before a Canonicalizer can be obtained. Once
        // it is, later calls skip init.
        if (!Init.isInitialized()) {
            Init.init();
        }
        // getInstance throws InvalidCanonicalizerException for an algorithm URI it does not know.
        return Canonicalizer.getInstance(getAlgorithm()).canonicalizeSubtree(node);
    }

    /** The digest of the canonicalized node. */
    public byte[] transform(Node node, SupportedDigestAlgorithm digestAlgorithm)
            throws InvalidCanonicalizerException, CanonicalizationException, NoSuchAlgorithmException {
        // The digest algorithm's toString must be a name MessageDigest recognises, or
        // NoSuchAlgorithmException is thrown.
        return MessageDigest.getInstance(digestAlgorithm.toString()).digest(transformBytes(node));
    }
}
