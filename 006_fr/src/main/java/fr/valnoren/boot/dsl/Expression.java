/*
 * Marker type implemented by the operation nodes of the expression language.
 */
package fr.valnoren.boot.dsl;

public interface Expression {}
