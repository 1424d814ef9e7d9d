package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of the PDF preview's toolbar button at place 3 (in no part; written from
 * {@link PdfViewPanel}: it calls the accessor whose number is the button's place, see README).
 */
class ZoomOutListener implements ActionListener {
    final PdfViewPanel owner;

    ZoomOutListener(final PdfViewPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        PdfViewPanel.callZoomOutHandler(owner, event);
    }
}
