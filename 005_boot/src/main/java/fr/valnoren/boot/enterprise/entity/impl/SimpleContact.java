/*
 * Immutable contact value. Lombok makes a constructor over all seven final fields that rejects a
 * null uid or lastName, plus getters, equals, hashCode and toString. The protected no-arg
 * constructor sets every field to null and bypasses those checks.
 */
package fr.valnoren.boot.enterprise.entity.impl;

import fr.valnoren.boot.enterprise.entity.Contact;
import fr.valnoren.boot.enterprise.util.Address;
import fr.valnoren.boot.enterprise.util.Email;
import fr.valnoren.boot.enterprise.util.PhoneNumber;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
@NoArgsConstructor( access = AccessLevel.PROTECTED, force = true )
public class SimpleContact implements Contact
{
    private static final long serialVersionUID = 3566026985480622985L;

    @NonNull
    private final String uid;

    /**
     * May be null, unlike lastName.
     */
    private final String firstName;

    @NonNull
    private final String lastName;

    private final Email email;

    private final PhoneNumber phoneNumber;

    private final Address address;

    /**
     * Null when the contact is attached to no enterprise.
     */
    private final SimpleEnterprise enterprise;
}
