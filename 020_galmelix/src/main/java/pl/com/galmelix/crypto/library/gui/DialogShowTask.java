/*
 * Runnable whose run makes the given PanelController visible; the SignatureDialog passed in is
 * kept in a field that run never reads.
 */
package pl.com.galmelix.crypto.library.gui;

class DialogShowTask implements Runnable {

    final SignatureDialog owner;

    private final PanelController target;

    DialogShowTask(final SignatureDialog parent, final PanelController target) {
        super();
        this.owner = parent;
        this.target = target;
    }

    public void run() {
        target.setVisible(true);
    }

}
