package pl.dorroria.elements;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Element;

/**
 * Checks that an element stands in the namespace and under the local name of its node (in no part; written from
 * its subclasses {@link ElementNameValidator} and {@link NamespaceNameValidator}).
 */
public abstract class AbstractElementValidator
{
  /**
   * A mismatch is signalled by throwing, not by a return value; returning normally means the
   * element passed.
   */
  public abstract void validateElement(ElementProxy node, Element element)
    throws XMLSecurityException;
}
