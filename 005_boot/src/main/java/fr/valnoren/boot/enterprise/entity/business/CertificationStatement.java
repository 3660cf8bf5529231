package fr.valnoren.boot.enterprise.entity.business;

import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A certification held by the enterprise, as of modifiedAt. The protected no-arg constructor is
 * for JSON and leaves both fields null.
 */
@Data
@RequiredArgsConstructor
@NoArgsConstructor( access = AccessLevel.PROTECTED, force = true )
public class CertificationStatement
{
    @NonNull
    private final LocalDate modifiedAt;

    @NonNull
    private final String value;
}
