/*
 * Adds domain, user and operation identifier getters to a task.
 */
package fr.valnoren.boot.enterprise.processing;

import fr.valnoren.boot.tasking.Task;

public interface RemoteTask extends Task {

	String getDomainId();

	String getUserId();

	String getOperationId();
}
