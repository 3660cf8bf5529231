package fr.valnoren.boot.text.xml;

/**
 * A node of an XML document.
 */
public interface XmlNode {

}
