package pl.com.galmelix.util.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws tree nodes whose user object is a component (a label with an icon...) as that component;
 * other nodes as the default renderer does.
 */
public class ComponentTreeCellRenderer implements TreeCellRenderer {

    private final DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    /** Whether a selected component node is drawn with the selection colours. */
    private final boolean markSelection;

    public ComponentTreeCellRenderer(boolean markSelection) {
        this.markSelection = markSelection;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Object userObject = value instanceof DefaultMutableTreeNode
                ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        if (!(userObject instanceof Component)) {
            return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf,
                    row, hasFocus);
        }
        Component component = (Component) userObject;
        if (markSelection) {
            Color background = selected ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground();
            Color foreground = selected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground();
            if (component instanceof JComponent) {
                ((JComponent) component).setOpaque(selected);
            }
            component.setBackground(background);
            component.setForeground(foreground);
        }
        return component;
    }
}
