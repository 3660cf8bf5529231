/*
 * A Salesforce entity with install and usage-end dates and a quantity; its Lombok equality
 * includes the inherited entity fields.
 */
package fr.valnoren.boot.enterprise.crm.salesforce;

import java.time.LocalDate;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Asset extends Salesforce.Entity {
    private LocalDate installDate;
    private LocalDate usageEndDate;
    private Double quantity;
}
