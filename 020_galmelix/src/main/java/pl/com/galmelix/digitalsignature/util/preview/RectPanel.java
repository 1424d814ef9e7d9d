/*
 * Swing panel that paints its usual background, then draws one fixed outline rectangle over it; it
 * keeps the viewer passed at construction.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.Graphics;

import javax.swing.JPanel;

class RectPanel extends JPanel {

    final PdfSignatureViewer pdfSignatureViewer;

    RectPanel(PdfSignatureViewer pdfSignatureViewer) {
        super();
        this.pdfSignatureViewer = pdfSignatureViewer;
    }
    
    @Override protected void paintComponent( final Graphics g ) {
        super.paintComponent( g );
        
        // Corner at (50, 50), 100 wide and 200 tall, whatever the panel's size.
        g.drawRect(50, 50, 100, 200);
    }
}
