/*
 * Immutable service description. The constructor takes uid, name, url and open in that order and
 * rejects nulls in the first three. The no-arg path leaves open false.
 */
package fr.valnoren.boot.enterprise.entity.impl;

import fr.valnoren.boot.enterprise.entity.ServiceInfo;

import java.net.URL;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
@NoArgsConstructor( access = AccessLevel.PROTECTED, force = true )
public class SimpleServiceInfo implements ServiceInfo
{
    private static final long serialVersionUID = 3566026985480622982L;

    @NonNull
    private final String uid;

    @NonNull
    private final String name;

    @NonNull
    private final URL url;

    private final boolean open;
}
