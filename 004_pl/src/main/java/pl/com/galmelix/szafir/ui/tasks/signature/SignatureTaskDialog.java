package pl.com.galmelix.szafir.ui.tasks.signature;

/** Names the signing wizard's shared texts (title, button, certificate notes) in its bundle. */
final class SignatureTaskDialog {

    /**
     * Holds bundle keys only; never instantiated.
     */
    private SignatureTaskDialog() {
    }
}
