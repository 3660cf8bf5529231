/*
 * Immutable workforce figure stamped with its modification date; Lombok builds accessors, equals,
 * hashCode and a constructor rejecting a null date.
 */
package fr.valnoren.boot.enterprise.entity.business;

import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
@NoArgsConstructor( access = AccessLevel.PROTECTED, force = true )
public class WorkforceStatement
{
    @NonNull
    private final LocalDate modifiedAt;

    private final double value;
}
