/*
 * A Runnable whose run returns at once and does nothing.
 */
package pl.com.galmelix.crypto.library.gui;

final class NoOpRunnable implements Runnable {
	@Override
	public void run() {
	}
}
