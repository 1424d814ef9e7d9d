package pl.com.galmelix.szafir.util;

import java.net.URI;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/** The signing wizard's reading of the signatures a file holds, through the SDK's signature helper. */
public final class SignatureHelperAdapter {

    private SignatureHelperAdapter() {
    }

    /**
     * Any failure of the helper reaches the caller unchanged.
     */
    public static SignatureWrapper[] getSignature(URI uri) throws Exception {
        return SignatureHelper.getSignature(uri, false);
    }

    /**
     * The signature a counter-signature is put over: the one whose signature value id is given, or
     * the file's first signature when none is given; null when the file holds no such signature.
     */
    public static CounterSignatureWrapper getCounterSignatureWrapper(URI uri, String signatureValueId) throws Exception {
        // Signatures are searched in the helper's order, and the first match wins, also when
        // several carry the same id.
        for (SignatureWrapper signature : SignatureHelper.getSignature(uri, false)) {
            if (signatureValueId == null || signatureValueId.equals(signature.getSignatureValueId())) {
                // The counter-signature wraps the signature together with its own signature value.
                return new CounterSignatureWrapper(signature, signature.getSignatureValue());
            }
        }
        return null;
    }
}
