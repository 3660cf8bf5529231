/*
 * Combines Identifiable and LocalizedEnum into one type that adds no members of its own.
 */
package fr.valnoren.boot.util;

import fr.valnoren.boot.i18n.LocalizedEnum;
import fr.valnoren.boot.identity.Identifiable;

public interface Unit extends Identifiable, LocalizedEnum
{
	
}
