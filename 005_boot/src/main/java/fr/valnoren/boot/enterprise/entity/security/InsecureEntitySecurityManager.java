/*
 * Reports the anonymous user and grants every permission on every reference, so checkingPermission
 * never throws for this manager.
 */
package fr.valnoren.boot.enterprise.entity.security;

import fr.valnoren.boot.enterprise.entity.EntityReference;
import fr.valnoren.boot.security.SimpleUser;
import fr.valnoren.boot.security.User;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class InsecureEntitySecurityManager implements EntitySecurityManager
{
    @Override
    public User getUser()
    {
        return SimpleUser.ANONYMOUS;
    }

    @Override
    public boolean hasPermission( Permission permission, EntityReference entityReference )
    {
        return true;
    }
}
