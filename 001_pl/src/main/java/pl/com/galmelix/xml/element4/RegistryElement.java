/*
 * Holds an optional Category for subclasses and one static NodeBase array shared by every
 * subclass. Loading the class installs a three-slot array of nulls, which setRegistry may later
 * replace with any array, including null.
 */
package pl.com.galmelix.xml.element4;

import pl.com.galmelix.xml.NodeBase;

public abstract class RegistryElement extends NodeBase {
    protected Category category;
    private static NodeBase[] registry;

    public RegistryElement() {
        this.category = null;
    }

    public Category getCategory() {
        return this.category;
    }

    public void setCategory(final Category category) {
        this.category = category;
    }

    public static void setRegistry(final NodeBase[] registry) {
        RegistryElement.registry = registry;
    }

    public static NodeBase[] getRegistry() {
        return RegistryElement.registry;
    }

    static {
        if (getRegistry() == null) {
            setRegistry(new NodeBase[3]);
        }
    }
}
