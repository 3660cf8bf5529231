/*
 * Salesforce account entity that adds nothing to Salesforce.Entity.
 */
package fr.valnoren.boot.enterprise.crm.salesforce.entity;

import fr.valnoren.boot.enterprise.crm.salesforce.Salesforce;

public class Account extends Salesforce.Entity
{
}
