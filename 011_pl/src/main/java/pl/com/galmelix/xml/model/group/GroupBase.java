/*
 * Abstract base that holds an optional particle and a static registry array read by the group
 * parsers, which scan children only while the registry is null.
 */
package pl.com.galmelix.xml.model.group;

import pl.com.galmelix.xml.XmlNodeBase;

public abstract class GroupBase extends XmlNodeBase {

    protected SectionConfig particle = null;
    /**
     * Because the field is static, one value is shared by every caller, and it stays null until
     * setRegistry assigns one.
     */
    private static XmlNodeBase[] registry = null;

    public GroupBase() {
        super();
    }

    static {
        if (getRegistry() != null) {
            setRegistry(new XmlNodeBase[2 + 1]);
        }
    }

    public SectionConfig getParticle() {
        return particle;
    }

    public void setParticle(SectionConfig particle) {
        this.particle = particle;
    }

    public static void setRegistry(XmlNodeBase[] registry) {
        GroupBase.registry = registry;
    }

    public static XmlNodeBase[] getRegistry() {
        return registry;
    }
}
