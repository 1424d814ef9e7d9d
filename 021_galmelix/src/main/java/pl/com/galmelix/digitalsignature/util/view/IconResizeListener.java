/*
 * Component listener that acts on the first resize it receives, then unregisters itself from the
 * scroll pane. If the icon fits inside the scroll pane's viewport, it shows the icon at its own
 * size; otherwise it asks the viewer to fit the icon to the viewport.
 */
package pl.com.galmelix.digitalsignature.util.view;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

class IconResizeListener implements ComponentListener
{
    final ImageViewer label;

    IconResizeListener(final ImageViewer label)
    {
        this.label = label;
    }

    @Override
    public void componentResized(final ComponentEvent e)
    {
        // The viewport size is the space the icon must fit; an icon equal to it in either
        // dimension still counts as fitting.
        final Dimension preferredSize = ImageViewer.getScrollPane(label).getViewport().getSize();
        final BaseDialog[] holders = ValueEditorPanel.getHolders();

        if (holders != null && !(ImageViewer.getIcon(label).getIconWidth() > preferredSize.getWidth())
                        && !(ImageViewer.getIcon(label).getIconHeight() > preferredSize.getHeight()))
        {
            ImageViewer.getImageLabel(label).setIcon(ImageViewer.getIcon(label));
            // Removing the listener here and below means only the first resize event decides how
            // the icon is shown.
            ImageViewer.getScrollPane(label).removeComponentListener(this);
            return;
        }

        // Reached when the icon is wider or taller than the viewport, or when holders is null;
        // scaling is left to the viewer, called with a null second argument.
        ImageViewer.invokeFitToViewport(label, null);

        if (holders == null)
        {
            ImageViewer.getImageLabel(label).setIcon(ImageViewer.getIcon(label));
        }

        ImageViewer.getScrollPane(label).removeComponentListener(this);
    }

    @Override
    public void componentMoved(final ComponentEvent e)
    {
    }

    @Override
    public void componentShown(final ComponentEvent e)
    {
    }

    @Override
    public void componentHidden(final ComponentEvent e)
    {
    }
}
