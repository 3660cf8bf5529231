package fr.valnoren.boot.marco.security;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The administration data, as given by the Marco services.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SimpleAdministration implements Administration {

	private Long uid;

	private String name;

}
