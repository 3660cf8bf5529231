/*
 * Reports one fixed user, given at construction and checked non-null, as authenticated on every
 * call, so the returned optional is never empty.
 */
package fr.valnoren.boot.security;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The implementation of authentication manager where a single user is authenticated.
 */
@RequiredArgsConstructor
public class SingleUserAuthenticationManager implements AuthenticationManager
{
    @NonNull
    private final User user;

    public static SingleUserAuthenticationManager forAnonymous()
    {
        // Uses the shared anonymous user constant.
        return new SingleUserAuthenticationManager(SimpleUser.ANONYMOUS);
    }

    @Override
    public Optional<User> getAuthenticatedUser()
    {
        return Optional.of(user);
    }
}
