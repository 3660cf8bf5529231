package fr.valnoren.boot.enterprise;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Identifiers of the applications <u>officially</u> <strong>available</strong>.
 */
@UtilityClass
public class Applications
{
	public static final String MARCO = "marco";

	/**
	 * @param applicationId An application identifier.
	 * @return The ID of the branch to which the specified application belongs.
	 */
	public static String getBranchId (@NonNull String applicationId)
	{
		// The match is case-sensitive and only MARCO is mapped. Any other ID throws
		// IllegalStateException, and a null ID is rejected by @NonNull.
		return switch (applicationId)
		{
			case MARCO -> Branchs.VALNOREN;
			default -> throw new IllegalStateException("Unknown branch ID for application \"" + applicationId + "\".");
		};
	}
}
