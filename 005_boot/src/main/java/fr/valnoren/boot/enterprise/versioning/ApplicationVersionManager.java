/*
 * Wraps a VersionManager with a fixed branch and application so the last version can be asked for
 * without arguments; every lookup is forwarded unchanged to the delegate.
 */
package fr.valnoren.boot.enterprise.versioning;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.util.Version;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * An application version manager.
 *
 */
@RequiredArgsConstructor
public class ApplicationVersionManager implements VersionManager {

	@NonNull
	private final VersionManager delegate;

	@NonNull
	private final Branch branch;

	@NonNull
	private final Application application;

	public ApplicationVersionManager(Branch branch, Application application) {
		// Takes the delegate from the Component registry.
		this(Component.get(VersionManager.class), branch, application);
	}

	public Version getLastVersion() throws VersionManager.Exception {
		return getLastVersion(branch, application);
	}

	@Override
	public Version getLastVersion(Branch branch, Application application) throws VersionManager.Exception {
		// Uses the given arguments, not the stored fields.
		return delegate.getLastVersion(branch, application);
	}

}
