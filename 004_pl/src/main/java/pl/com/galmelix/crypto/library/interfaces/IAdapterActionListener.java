package pl.com.galmelix.crypto.library.interfaces;

/**
 * Observer of an adapter's actions: told before and after each action, by its number.
 */
public interface IAdapterActionListener {

    void beginAction(int action);

    /**
     * Takes the same action number as the matching beginAction call.
     */
    void endAction(int action);
}
