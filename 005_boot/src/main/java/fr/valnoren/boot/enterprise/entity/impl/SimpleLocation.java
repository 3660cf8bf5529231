/*
 * Immutable location. The generated constructor requires uid, name and type to be non-null, while
 * zipCode and coordinates may be null.
 */
package fr.valnoren.boot.enterprise.entity.impl;

import fr.valnoren.boot.enterprise.entity.Location;
import fr.valnoren.boot.enterprise.util.GeoPoint;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
@NoArgsConstructor( access = AccessLevel.PROTECTED, force = true )
public class SimpleLocation implements Location
{
    private static final long serialVersionUID = 3566026985480622983L;

    @NonNull
    private final String uid;

    @NonNull
    private final String name;

    @NonNull
    private final String type;

    private final String zipCode;

    private final GeoPoint coordinates;
}
