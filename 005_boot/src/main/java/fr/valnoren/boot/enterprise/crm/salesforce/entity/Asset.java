/*
 * Salesforce asset entity with install date, usage end date and quantity. Lombok generates the
 * accessors, and equality also compares the inherited base fields.
 */
package fr.valnoren.boot.enterprise.crm.salesforce.entity;

import fr.valnoren.boot.enterprise.crm.salesforce.Salesforce;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Asset extends Salesforce.Entity
{
	private LocalDate installDate;

	private LocalDate usageEndDate;

	private Double quantity;
}
