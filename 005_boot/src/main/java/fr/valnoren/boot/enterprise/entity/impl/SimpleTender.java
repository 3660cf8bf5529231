/*
 * Immutable tender holding one contractor, its co-contractors and subcontractors grouped by
 * contractor uid, exposed through the Tender interface as Contact lists.
 */
package fr.valnoren.boot.enterprise.entity.impl;

import fr.valnoren.boot.enterprise.entity.Contact;
import fr.valnoren.boot.enterprise.entity.Tender;
import fr.valnoren.boot.util.Streams;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
@NoArgsConstructor( access = AccessLevel.PROTECTED, force = true )
public class SimpleTender implements Tender
{
    private static final long serialVersionUID = 3566026985480622987L;

    @NonNull
    private final String uid;

    @NonNull
    private final String name;

    @NonNull
    private final SimpleContact contractor;

    @NonNull
    private final List<SimpleContact> coContractors;

    @NonNull
    private final Map<String, List<SimpleContact>> subcontractorMap;

    /**
     * Returns the stored list itself, viewed as a List of Contact, so no copy is made.
     */
    @Override
    public List<Contact> getCoContractors()
    {
        return ( List ) coContractors;
    }

    /**
     * Concatenates every contractor's subcontractor list in the map's value iteration order; a
     * contact listed under two contractors appears twice.
     */
    @Override
    public List<Contact> getSubcontractors()
    {
        return Streams.toList( subcontractorMap.values().stream().flatMap( List::stream ) );
    }

    /**
     * A uid absent from the map yields an immutable empty list.
     */
    @Override
    public List<Contact> getSubcontractors( String contractorUid )
    {
        return ( List ) subcontractorMap.getOrDefault( contractorUid, Collections.emptyList() );
    }
}
