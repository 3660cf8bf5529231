package fr.valnoren.boot.io;

import fr.valnoren.boot.util.Measure;

/**
 * Units of {@link FileSize}, from largest to smallest. The id is the suffix read and written in
 * texts such as "10KB".
 */
public enum FileSizeUnit implements Measure.Unit {

    TB, GB, MB, KB, B;

    @Override
    public String getId() {
        return name();
    }

}
