package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The forwarder of the PDF preview's toolbar button at place 11 (in no part; written from
 * {@link PdfViewPanel}: it calls the accessor whose number is the button's place, see README).
 */
class FitWidthListener implements ActionListener {
    /**
     * Fixed at construction; the event is passed on unchanged.
     */
    final PdfViewPanel owner;

    FitWidthListener(final PdfViewPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        PdfViewPanel.callFitWidth(owner, event);
    }
}
