/*
 * A Runnable whose run method does nothing when invoked.
 */
package pl.com.galmelix.crypto.library.gui;

final class EmptyTask implements Runnable {
    public void run() {}
}
