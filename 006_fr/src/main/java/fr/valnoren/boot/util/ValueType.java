/*
 * Adds no methods; implementers only gain Serializable.
 */
package fr.valnoren.boot.util;

import java.io.Serializable;

public interface ValueType extends Serializable {

}
