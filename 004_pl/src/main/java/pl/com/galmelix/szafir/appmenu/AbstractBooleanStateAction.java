package pl.com.galmelix.szafir.appmenu;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * A menu action that is on or off (shown as a check box item): its name, its 16-pixel icon
 * (a resource path, or null for none) and its state are read when the menu item is made.
 */
public abstract class AbstractBooleanStateAction extends AbstractAction {

    public abstract String getName();

    protected abstract String iconResource16();

    public abstract boolean getBooleanState();

    /** A check box menu item for this action, with the current name, icon and state. */
    public JCheckBoxMenuItem createMenuItem() {
        // Name, icon and state are read only here. Later changes show only in a newly made item.
        putValue(Action.NAME, getName());
        String icon = iconResource16();
        // A null path leaves SMALL_ICON as it was.
        if (icon != null) {
            Icon image = ResourceManager.getImageByRelativePath(icon);
            putValue(Action.SMALL_ICON, image);
        }
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(this);
        // Set after construction, since the item takes its other values from the action.
        item.setSelected(getBooleanState());
        return item;
    }
}
