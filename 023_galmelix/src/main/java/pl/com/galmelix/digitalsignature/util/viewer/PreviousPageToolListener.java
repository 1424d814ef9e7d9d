package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of the PDF preview's toolbar button at place 12 (in no part; written from
 * {@link PdfViewPanel}: it calls the accessor whose number is the button's place, as 021's twin).
 */
class PreviousPageToolListener implements ActionListener {

    private final PdfViewPanel owner;

    PreviousPageToolListener(PdfViewPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Keeps no state of its own; the click and its event go to the panel's static accessor.
        PdfViewPanel.callDecreaseZoom(owner, evt);
    }
}
