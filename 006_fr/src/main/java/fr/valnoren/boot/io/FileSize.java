package fr.valnoren.boot.io;

import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.text.InvalidFormatException;
import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.Measure;

import java.util.List;

/**
 * Represent a file size.
 */
public final class FileSize extends Measure<FileSizeUnit> {

    private static final long serialVersionUID = 7222445347611770996L;

    /**
     * Decimal factors, listed largest first: 1 KB is 1000 bytes, not 1024, so 1500000 bytes is 1.5
     * MB.
     */
    private static final List<Pair<Long, FileSizeUnit>> UNIT_CONVERSIONS = Lists.of(new Pair<>(1000000000000L, FileSizeUnit.TB),
            new Pair<>(1000000000L, FileSizeUnit.GB), new Pair<>(1000000L, FileSizeUnit.MB), new Pair<>(1000L, FileSizeUnit.KB),
            new Pair<>(1L, FileSizeUnit.B));

    @Override
    public String getName() {

        return "file size";
    }

    /**
     * Initialize a file size.
     * @param bytes
     *            the amount in bytes.
     */
    public FileSize(final long bytes) {

        // The value is held in bytes, the unit whose factor is 1.
        super(bytes);
    }

    /**
     * Initialize a file size.
     * @param value
     *            a string that represent the file size.
     * @exception InvalidFormatException
     *                the string value is in a bad format.
     */
    public FileSize(final String value) throws InvalidFormatException {

        super(value);
    }

    @Override
    protected List<Pair<Long, FileSizeUnit>> getUnitConversionFactors() {

        return UNIT_CONVERSIONS;
    }

    /**
     * @return the file size in bytes.
     */
    public long toBytes() {

        // The stored value is already in bytes, so no conversion is needed.
        return this.getValue();
    }

}
