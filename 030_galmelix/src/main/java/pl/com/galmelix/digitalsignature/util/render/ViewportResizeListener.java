/*
 * Listener that acts on the first resize only. If the image is wider or taller than the viewport,
 * it fits the image to the viewport; otherwise it shows the icon at its own size. It then
 * unregisters itself from the scroll pane.
 */
package pl.com.galmelix.digitalsignature.util.render;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import pl.com.galmelix.digitalsignature.util.view.ImageViewer;

class ViewportResizeListener implements ComponentListener
{
    final ImageViewer viewer;

    private ViewportResizeListener(ImageViewer viewer) {
        this.viewer = viewer;
    }

    public void componentResized(ComponentEvent ce) {
        final Dimension viewportSize = ImageViewer.getScrollPane(viewer).getViewport().getSize();
        if ( ImageViewer.getIcon(viewer).getIconWidth() > viewportSize.getWidth()
             || ImageViewer.getIcon(viewer).getIconHeight() > viewportSize.getHeight() ) {
            ImageViewer.invokeFitToViewport(viewer, null);
        } else {
            ImageViewer.getImageLabel(viewer).setIcon(ImageViewer.getIcon(viewer));
        }
        // Removing itself here keeps later resizes from changing the zoom again.
        ImageViewer.getScrollPane(viewer).removeComponentListener(this);
    }

    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}
    public void componentHidden(ComponentEvent e) {}
}
