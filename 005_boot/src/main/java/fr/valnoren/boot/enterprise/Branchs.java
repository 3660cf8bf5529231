/*
 * String identifiers of the branches. Applications.getBranchId maps an application ID to one of
 * them, and at present only to VALNOREN.
 */
package fr.valnoren.boot.enterprise;

import lombok.experimental.UtilityClass;

/**
 * Identifiers of the branches <u>officially</u> <strong>available</strong>.
 */
@UtilityClass
public class Branchs
{
	public static final String AWS = "aws";
	public static final String VALNOREN = "valnoren";
	public static final String SELENEE = "selenee";
	public static final String SIS_MARCHES = "sis";
}
