/*
 * A Runnable whose run method performs no action at all.
 */
package pl.com.galmelix.crypto.library.gui;

class EmptyTask implements Runnable {

    public void run() {
        /*nothing*/
    }

}
