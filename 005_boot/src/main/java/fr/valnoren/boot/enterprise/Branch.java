/*
 * Lists the branches and maps each constant to a lowercase hyphenated id and back, the same way
 * Application does.
 */
package fr.valnoren.boot.enterprise;

import fr.valnoren.boot.identity.Identifiable;

import lombok.NonNull;

public enum Branch implements Identifiable {
    ACHATSOLUTIONS,
    VALNOREN,
    AWS,
    PERINFO,
    PHARMATIC,
    SIS;

     /**
      * A name matching no constant makes valueOf throw IllegalArgumentException.
      */
     public static Branch parse(@NonNull String s) {
        return valueOf(s.replace('-', '_').toUpperCase());
    }

    @Override
    public String getId() {
        return name().toLowerCase().replace('_', '-');
    }
}
