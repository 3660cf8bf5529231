/*
 * Authenticates accounts by querying a Salesforce session for an Account linked to a matching
 * client code and password.
 */
package fr.valnoren.boot.enterprise.security.impl;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.enterprise.crm.salesforce.Salesforce;
import fr.valnoren.boot.enterprise.crm.salesforce.impl.SoapSalesforceSession;
import fr.valnoren.boot.enterprise.security.AccountManager;
import fr.valnoren.boot.security.Account;
import fr.valnoren.boot.security.SimpleAccount;

import java.util.Optional;

import lombok.NonNull;

public class SalesforceAccountManager implements AccountManager {

	private final Salesforce.Session salesforceSession;

	public SalesforceAccountManager(@NonNull Salesforce.Session salesforceSession) {
		this.salesforceSession = salesforceSession;
	}

	@Override
	public Account authenticate(@NonNull Branch branch, @NonNull String accountId, String accountPassword)
			throws AccountManager.Exception {

		try {
			// Only the VALNOREN branch is handled; any other branch fails at once, and that
			// AccountManager.Exception is not caught by the catch below.
			if (branch == Branch.VALNOREN) {
				// When no record matches, the result is null rather than an exception.
				return findAccountByClientCodeAndPassword(accountId, accountPassword).orElse(null);
			}
			else {
				throw new AccountManager.Exception("Invalid branch.");
			}
		}
		catch (Salesforce.Exception ex) {
			// Query failures are rewrapped with the account id in the message.
			throw new AccountManager.Exception("Unable to authenticate \"" + accountId + "\".", ex);
		}
	}

	private Optional<Account> findAccountByClientCodeAndPassword(String clientCode, String password)
			throws Salesforce.Exception {

		// Both inputs are escaped before they go between quotes; the subquery picks Compte__c
		// values whose Code_Client__c and Mot_de_passe__c match, and if several Accounts come
		// back, only the first becomes a SimpleAccount with the client code and the Account name.
		return salesforceSession.executeQuery(Strings.concat(
				"SELECT Id, Name FROM Account",
				" WHERE Id IN",
				" (SELECT Compte__c FROM Infos_techniques_Valnoren__c",
				"  WHERE Code_Client__c = '",
				SoapSalesforceSession.escapeString(clientCode), "'",
				"  AND Mot_de_passe__c = '",
				SoapSalesforceSession.escapeString(password), "')"), Salesforce.Entity.class)
				.stream().findFirst()
				.map(account -> new SimpleAccount("none", clientCode, account.getName()));
	}
}
