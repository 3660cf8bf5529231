/*
 * Describes digest computation built on a single stream method. The default overloads turn paths,
 * byte arrays and strings into streams for that method. The computeString variants pass the raw
 * digest bytes through getEncoder() to produce text.
 */
package fr.valnoren.boot.security;

import fr.valnoren.boot.text.TextEncoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.NonNull;

public interface DigestProcessor
{
    String getAlgorithm();

    TextEncoder getEncoder();

    byte[] compute(InputStream inputStream) throws IOException;

    default byte[] compute(@NonNull final Path path) throws IOException
    {
        // Overloads that take a path open and close their own stream; the stream overloads leave
        // closing to the caller.
        try (final var inputStream = Files.newInputStream(path))
        {
            return this.compute(inputStream);
        }
    }

    default byte[] compute(@NonNull final byte[] bytes) throws IOException
    {
        return this.compute(new ByteArrayInputStream(bytes));
    }

    default byte[] compute(@NonNull final String s) throws IOException
    {
        // Strings are hashed as UTF-8 bytes, so the same text gives the same digest whatever the
        // platform's default charset.
        return this.compute(s.getBytes(StandardCharsets.UTF_8));
    }

    default String computeString(@NonNull final InputStream inputStream) throws IOException
    {
        // Each computeString variant ends here, so the encoder applies to every input type.
        return this.getEncoder().encode(this.compute(inputStream));
    }

    default String computeString(@NonNull final Path path) throws IOException
    {
        try (final var inputStream = Files.newInputStream(path))
        {
            return this.computeString(inputStream);
        }
    }

    default String computeString(@NonNull final byte[] bytes) throws IOException
    {
        return this.computeString(new ByteArrayInputStream(bytes));
    }

    default String computeString(@NonNull final String s) throws IOException
    {
        return this.computeString(s.getBytes(StandardCharsets.UTF_8));
    }
}
