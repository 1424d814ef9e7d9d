package pl.com.galmelix.szafir.ui.tasks.signature;

/** Names the signing wizard's stamp buttons' and certificate reading's texts in its bundle. */
final class SignatureTaskDialog2 {

    /**
     * Holds bundle keys only; never instantiated.
     */
    private SignatureTaskDialog2() {
    }
}
