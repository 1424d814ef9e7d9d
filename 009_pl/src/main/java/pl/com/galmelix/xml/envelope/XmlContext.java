/*
 * Holds a per-instance Handler2 and a static registry array shared by all callers; the paragraph,
 * section and table parsers read it and skip child parsing when it is null.
 */
package pl.com.galmelix.xml.envelope;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.binding.Handler2;

public abstract class XmlContext extends AbstractXmlNode {
    protected Handler2 handler = null;
    public Handler2 getHandler() {
        return handler;
    }

    public void setHandler(Handler2 handler) {
        this.handler = handler;
    }

    private static AbstractXmlNode[] registry;

    // Creates the shared registry when none is set yet.
    static {
        // Runs once at class initialization, giving the registry three empty slots.
        if (getRegistry()==null)
        {
        setRegistry(new AbstractXmlNode[3]);
        }
    }
    public static void setRegistry(AbstractXmlNode[] registry) {
        XmlContext.registry = registry;
    }

    public static AbstractXmlNode[] getRegistry() {
        return registry;
    }

}
