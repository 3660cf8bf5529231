/*
 * Smallest immutable entity: a uid and a name, both rejected when null by the generated
 * constructor.
 */
package fr.valnoren.boot.enterprise.entity.impl;

import fr.valnoren.boot.enterprise.entity.Entity;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
@NoArgsConstructor( access = AccessLevel.PROTECTED, force = true )
public class SimpleEntity implements Entity
{
    private static final long serialVersionUID = 3566026985480622981L;

    @NonNull
    private final String uid;

    @NonNull
    private final String name;
}
