package pl.com.galmelix.crypto.library.interfaces;

/**
 * A task window as the task-list engine holds it (021's {@code crypto.library.gui.BaseDialog}
 * implements it); the engine's calls on it are the window's own public members.
 */
public interface CryptoDialog {
}
