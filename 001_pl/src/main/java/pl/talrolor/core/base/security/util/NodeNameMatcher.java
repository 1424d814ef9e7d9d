/*
 * Tests whether a DOM node has a given local name and namespace, returning false for a null node.
 */
package pl.talrolor.core.base.security.util;

import org.w3c.dom.Node;

import pl.dorroria.elements.AbstractElementValidator;

public abstract class NodeNameMatcher extends AbstractElementValidator {
    public NodeNameMatcher() {
    }

    public boolean matches(Node element, String name, String namespace) {
        if (element != null) {
            // namespace URIs are compared by reference
            if (namespace != element.getNamespaceURI()) {
                return false;
            }
            return element.getLocalName().equals(name);
        }

        return false;
    }
}
