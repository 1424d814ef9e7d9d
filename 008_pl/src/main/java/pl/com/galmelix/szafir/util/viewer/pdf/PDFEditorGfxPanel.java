package pl.com.galmelix.szafir.util.viewer.pdf;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.RectangleWrapper;

/**
 * The PDF stamp editor: the document's page with the stamp, which the user draws, moves or resizes
 * with the mouse, and buttons to place it, remove it or copy it to the other documents.
 */
public class PDFEditorGfxPanel extends JPanel {

    private final PDFGfxViewer viewer = new PDFGfxViewer(true);

    public PDFEditorGfxPanel(File file, PDFGfxInfo gfxInfo, final PDFGfxEditorAndViewerListener listener) {
        super(new BorderLayout());
        viewer.setGfxMode(PDFGfxDecoder.GfxMode.EDIT);
        try {
            viewer.open(file);
        } catch (Exception ex) {
            // Any failure to open becomes an IllegalArgumentException with the path, so the
            // constructor declares nothing; PDFGfxEditorAndViewer catches it as a
            // RuntimeException.
            throw new IllegalArgumentException(file.getPath(), ex);
        }
        viewer.setGfxInfo(gfxInfo);
        add(viewer, BorderLayout.CENTER);
        // With no listener the panel only shows the document; no buttons are added.
        if (listener != null) {
            add(buttons(listener), BorderLayout.SOUTH);
        }
    }

    private JPanel buttons(final PDFGfxEditorAndViewerListener listener) {
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton add = new JButton(ResourceManager.getString(PDFEditorGfxPanel.class, "button.add"));
        // Add and copy hand over the viewer's result at click time, not the gfxInfo given to the
        // constructor.
        add.addActionListener(evt -> listener.addGfxAction(viewer.getGfxInfoResult()));
        JButton remove = new JButton(ResourceManager.getString(PDFEditorGfxPanel.class, "button.remove"));
        remove.addActionListener(evt -> {
            // The stamp is cleared in the viewer before the listener hears of the removal.
            viewer.setGfxInfo(null);
            listener.removeGfxAction();
        });
        JButton copy = new JButton(ResourceManager.getString(PDFEditorGfxPanel.class, "button.copy"));
        copy.addActionListener(evt -> listener.copyGfxAction(viewer.getGfxInfoResult()));
        buttons.add(add);
        buttons.add(remove);
        buttons.add(copy);
        return buttons;
    }

    public PDFGfxViewer getViewer() {
        return viewer;
    }

    /**
     * Places the stamp as its editor settings say (distance from the page's left and top edges,
     * width, height as a part of the width, turned when vertical) and gives it back with its area
     * worked out on the page.
     */
    public PDFGfxInfo setEditorParams(PDFGfxInfo gfxInfo) {
        int width = Math.round(gfxInfo.getEditorAreaWidth());
        // The height is a share of the width: width 200 with ratio 0.5 gives a height of 100.
        int height = Math.round(gfxInfo.getEditorAreaWidth() * gfxInfo.getEditorAreaHeightRatio());
        boolean vertical = gfxInfo.getEditorOrientation() == PDFGfxDecoder.GfxOrientation.Vertical;
        Point leftTop = new Point(Math.round(gfxInfo.getEditorDistanceFromLeft()), Math.round(gfxInfo.getEditorDistanceFromTop()));
        // Vertical swaps the sides, so 200 by 100 becomes an area 100 wide and 200 high, still
        // anchored at the top-left point.
        gfxInfo.setGfxArea(new RectangleWrapper(leftTop, vertical ? height : width, vertical ? width : height));
        viewer.setGfxInfo(gfxInfo);
        return viewer.getGfxInfoResult();
    }

    public void close() {
        viewer.close();
    }
}
