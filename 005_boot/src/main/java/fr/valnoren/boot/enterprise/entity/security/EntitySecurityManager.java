/*
 * Contract for checking CRUD permissions of the current user on entity references, with a helper
 * that turns a refusal into an exception.
 */
package fr.valnoren.boot.enterprise.entity.security;

import fr.valnoren.boot.enterprise.entity.EntityReference;
import fr.valnoren.boot.security.User;

import lombok.NonNull;

public interface EntitySecurityManager
{
    enum Permission
    {
        CREATE,
        READ,
        UPDATE,
        DELETE
    }

    User getUser();

    boolean hasPermission( Permission permission, EntityReference entityReference );

    /**
     * Returns the reference unchanged when allowed, so it can be used inline; otherwise throws
     * SecurityException naming the user, permission and reference.
     */
    default EntityReference checkingPermission( @NonNull Permission permission, @NonNull EntityReference entityReference )
    {
        if ( !hasPermission( permission, entityReference ) )
        {
            throw new SecurityException( getUser() + " does not have permission " + permission + " on " + entityReference + "." );
        }
        return entityReference;
    }
}
