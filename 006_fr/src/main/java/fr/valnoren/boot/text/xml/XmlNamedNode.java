/*
 * Defines an XML node whose full name is built from an optional namespace and a local name.
 */
package fr.valnoren.boot.text.xml;

import fr.valnoren.boot.identity.Nameable;

public interface XmlNamedNode extends XmlNode, Nameable {

	public static final String NAMESPACE_SEPARATOR = Character.toString(':');

	public String getNamespace();

	public String getLocalName();

	@Override
	default String getName() {
		String namespace = getNamespace();
		// A null namespace gives just the local name; namespace "a" with local name "b" gives
		// "a:b".
		return namespace != null ? namespace + NAMESPACE_SEPARATOR + getLocalName() : getLocalName();
	}

}
