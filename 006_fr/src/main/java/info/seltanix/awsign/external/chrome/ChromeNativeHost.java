/*
 * Frames messages on standard input and output as a four-byte length in the machine's native byte
 * order followed by that many UTF-8 bytes. It also converts JSON text to and from objects. Reading
 * takes the length and then the body. Writing sends the length, flushes, then sends the body.
 */
package info.seltanix.awsign.external.chrome;

import fr.valnoren.boot.io.IOStreams;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.serialization.ObjectWriter;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;

public final class ChromeNativeHost {
    /**
     * readObject and writeObject share this serializer, so both directions use the same JSON
     * settings.
     */
    private final JsonSerializer serializer = new JsonSerializer(false, ObjectWriter.ValueInclusion.NON_EMPTY);

    public String readMessage() throws IOException {
        var inputStream = System.in;
        var pipe = Channels.newChannel(inputStream);
        var sizeBuffer = ByteBuffer.allocate(Integer.BYTES);
        // A single read may return fewer than four bytes, so it loops until the buffer is full.
        while (sizeBuffer.hasRemaining()) {
            if (pipe.read(sizeBuffer) < 0) {
                throw new EOFException("End of stream while reading message length");
            }
        }
        sizeBuffer.order(ByteOrder.nativeOrder());
        // The absolute get at index 0 works even though the reads left the position at 4.
        var size = sizeBuffer.getInt(0);
        if (size < 0) {
            // A length above 2147483647 arrives as a negative int, so 0xFFFFFFFF is reported as
            // 4294967295.
            throw new IOException("Invalid message length: " + Integer.toUnsignedString(size));
        }
        return IOStreams.readString(inputStream, StandardCharsets.UTF_8, size);
    }

    public <T> T readObject(@NonNull final Class<T> type) throws IOException {
        return serializer.fromString(readMessage(), type);
    }

    public void writeMessage(String message) throws IOException {
        var outputStream = System.out;
        var sizeBuffer = ByteBuffer.allocate(Integer.BYTES);
        var bytes = message.getBytes(StandardCharsets.UTF_8);
        // The prefix counts UTF-8 bytes, not characters: "é" is one character but writes a length
        // of 2.
        sizeBuffer.order(ByteOrder.nativeOrder()).putInt(bytes.length);
        outputStream.write(sizeBuffer.array());
        outputStream.flush();

        var byteBuffer = ByteBuffer.allocate(bytes.length);
        byteBuffer.order(ByteOrder.nativeOrder()).put(bytes);
        outputStream.write(byteBuffer.array());
        outputStream.flush();
    }

    public void writeObject(@NonNull final Object obj) throws IOException {
        writeMessage(serializer.toString(obj));
    }
}
