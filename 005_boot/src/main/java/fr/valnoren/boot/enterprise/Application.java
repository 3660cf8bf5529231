/*
 * Lists the known applications, each with a lowercase hyphenated id. getId maps FORMS_EOFFRE to
 * "forms-eoffre", and parse maps that id back, so the two round-trip.
 */
package fr.valnoren.boot.enterprise;

import fr.valnoren.boot.identity.Identifiable;

import lombok.NonNull;

public enum Application implements Identifiable {
    AWSIGN,
    AWSOLUTIONS,
    FORMS,
    FORMS_EOFFRE,
    FORMS_ECONTRAT,
    MARCO,
    SIS_MARCHES;

    public static Application parse(@NonNull String s) {
        return valueOf(s.replace('-', '_').toUpperCase());
    }

    @Override
    public String getId() {
        return name().toLowerCase().replace('_', '-');
    }

    /**
     * Only MARCO has a branch; every other constant throws IllegalStateException.
     */
    public Branch getBranch() {
        if (equals(MARCO)) {
            return Branch.VALNOREN;
        }

        throw new IllegalStateException("Unknown branch for application \"" + this + "\".");
    }
}
