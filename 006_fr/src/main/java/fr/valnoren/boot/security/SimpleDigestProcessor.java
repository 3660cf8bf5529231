/*
 * Computes digests with java.security.MessageDigest, reading the input in chunks of a configurable
 * size, and exposes a HexEncoder for text output. The algorithm name and buffer length are fixed
 * at construction.
 */
package fr.valnoren.boot.security;

import fr.valnoren.boot.text.HexEncoder;
import fr.valnoren.boot.text.TextEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lombok.NonNull;

public class SimpleDigestProcessor implements DigestProcessor
{
    /**
     * 1024000 bytes; one buffer of this size is allocated on each compute call.
     */
    public static final int DEFAULT_BUFFER_LENGTH = 1024000;

    private final String algorithm;
    private final int bufferLength;
    private final TextEncoder encoder = new HexEncoder();

    public SimpleDigestProcessor(final StandardDigestAlgorithm algorithm)
    {
        this(algorithm, DEFAULT_BUFFER_LENGTH);
    }

    public SimpleDigestProcessor(@NonNull final StandardDigestAlgorithm algorithm, final int bufferLength)
    {
        // A zero-length buffer would make read return 0 forever, so the loop below would never
        // end.
        if (bufferLength <= 0)
        {
            throw new IllegalArgumentException("bufferLength <= 0");
        }

        // The enum's toString value is the name later passed to MessageDigest.getInstance.
        this.algorithm = algorithm.toString();
        this.bufferLength = bufferLength;
    }

    @Override
    public byte[] compute(@NonNull final InputStream inputStream) throws IOException
    {
        try
        {
            // A new MessageDigest is created per call, so calls share no digest state.
            final var messageDigest = MessageDigest.getInstance(this.algorithm);
            final var buffer = new byte[this.bufferLength];
            int count;

            // Only count bytes are fed, because a read can fill the buffer partly. A 2500000-byte
            // stream read with the default buffer gives chunks of 1024000, 1024000 and 452000
            // bytes. The stream is not closed here.
            while ((count = inputStream.read(buffer)) != -1)
            {
                messageDigest.update(buffer, 0, count);
            }

            return messageDigest.digest();
        }
        catch (final NoSuchAlgorithmException ex)
        {
            // Only happens if the runtime does not support the chosen StandardDigestAlgorithm.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String getAlgorithm()
    {
        return this.algorithm;
    }

    @Override
    public TextEncoder getEncoder()
    {
        return this.encoder;
    }
}
