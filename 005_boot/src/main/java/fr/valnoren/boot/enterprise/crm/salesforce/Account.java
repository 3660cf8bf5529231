/*
 * A Salesforce entity that adds no fields of its own.
 */
package fr.valnoren.boot.enterprise.crm.salesforce;

public class Account extends Salesforce.Entity {
}
