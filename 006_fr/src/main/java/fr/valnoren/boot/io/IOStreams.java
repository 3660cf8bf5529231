package fr.valnoren.boot.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Helpers that read streams into strings and copy streams.
 */
@UtilityClass
public class IOStreams {

    /**
     * Reads the stream to its end as UTF-8, then closes it.
     */
    public static String readString(@NonNull final InputStream inputStream) throws IOException {
        return readString(inputStream, StandardCharsets.UTF_8);
    }

    /**
     * Reads the stream to its end in the given charset, then closes it.
     */
    public static String readString(@NonNull final InputStream inputStream, @NonNull final Charset charset)
            throws IOException {
        try (InputStream in = inputStream) {
            return new String(in.readAllBytes(), charset);
        }
    }

    /**
     * Reads exactly byteCount bytes and decodes them. The stream is left open, so following data
     * can still be read; an end of stream before byteCount bytes throws EOFException.
     */
    public static String readString(@NonNull final InputStream inputStream, @NonNull final Charset charset,
            final int byteCount) throws IOException {
        final byte[] bytes = inputStream.readNBytes(byteCount);
        if (bytes.length < byteCount) {
            throw new EOFException("Expected " + byteCount + " bytes, got " + bytes.length + ".");
        }
        return new String(bytes, charset);
    }

    /**
     * Reads the reader to its end, then closes it.
     */
    public static String readString(@NonNull final Reader reader) throws IOException {
        try (Reader in = reader) {
            final StringWriter writer = new StringWriter();
            in.transferTo(writer);
            return writer.toString();
        }
    }

    /**
     * Copies the input into the output and returns the number of bytes copied. The output is
     * flushed; each stream is closed afterwards only when asked, even if the copy fails.
     */
    public static long transfer(@NonNull final InputStream inputStream, @NonNull final OutputStream outputStream,
            final boolean closeInput, final boolean closeOutput) throws IOException {
        try {
            final long count = inputStream.transferTo(outputStream);
            outputStream.flush();
            return count;
        } finally {
            try {
                if (closeInput) {
                    inputStream.close();
                }
            } finally {
                if (closeOutput) {
                    outputStream.close();
                }
            }
        }
    }

}
