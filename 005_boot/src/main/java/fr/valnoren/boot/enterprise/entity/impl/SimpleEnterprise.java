/*
 * Immutable enterprise value. The generated constructor takes the fields in their declared order
 * and rejects a null uid, name, type or size. The siret, foundation date and address may be null.
 */
package fr.valnoren.boot.enterprise.entity.impl;

import fr.valnoren.boot.enterprise.entity.BusinessSize;
import fr.valnoren.boot.enterprise.entity.Enterprise;
import fr.valnoren.boot.enterprise.entity.EnterpriseType;
import fr.valnoren.boot.enterprise.util.Address;
import fr.valnoren.boot.enterprise.util.Siret;

import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
@NoArgsConstructor( access = AccessLevel.PROTECTED, force = true )
public class SimpleEnterprise implements Enterprise
{
    private static final long serialVersionUID = 3566026985480622984L;

    @NonNull
    private final String uid;

    @NonNull
    private final String name;

    @NonNull
    private final EnterpriseType type;

    /**
     * Null outside France.
     */
    private final Siret siret;

    /**
     * Optional; no null check is made on it.
     */
    private final LocalDate foundationDate;

    @NonNull
    private final BusinessSize size;

    private final Address address;
}
