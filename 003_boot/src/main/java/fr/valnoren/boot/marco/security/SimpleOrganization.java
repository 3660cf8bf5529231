package fr.valnoren.boot.marco.security;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The organization data, as given by the Marco services.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SimpleOrganization implements Organization {

	private Long uid;

	private String name;

}
