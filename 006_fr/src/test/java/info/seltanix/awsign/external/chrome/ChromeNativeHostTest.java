/*
 * Tests the native messaging host, which reads and writes messages on System.in and System.out as
 * a 4-byte length in native byte order followed by UTF-8 JSON. Each test swaps the standard
 * streams and restores them in finally, so later tests get the real console back even after a
 * failure.
 */
package info.seltanix.awsign.external.chrome;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ChromeNativeHostTest {

    /**
     * Builds the expected wire bytes; the prefix counts UTF-8 bytes, not characters.
     */
    private static byte[] frame(final String json) {
        final byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.nativeOrder()).putInt(bytes.length).put(bytes).array();
    }

    @Test
    void readsAndWritesLengthPrefixedJson() throws Exception {
        final InputStream in = System.in;
        final PrintStream out = System.out;
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(frame("{\"a\":1}")));
            System.setOut(new PrintStream(written));
            final ChromeNativeHost host = new ChromeNativeHost();

            // The JSON number 1 is read as an Integer, so the map equals Map.of with an int.
            assertThat(host.readObject(Map.class)).isEqualTo(Map.of("a", 1));
            host.writeObject(Map.of("b", 2));
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // Comparing with frame of compact JSON shows the writer uses the same prefix and no
        // spaces.
        assertThat(written.toByteArray()).isEqualTo(frame("{\"b\":2}"));
    }

    @Test
    void truncatedMessageFails() {
        final InputStream in = System.in;
        try {
            // The frame is 4 prefix bytes plus 7 body bytes; keeping 6 leaves 2 body bytes, so
            // reading the declared 7 hits end of stream.
            System.setIn(new ByteArrayInputStream(java.util.Arrays.copyOf(frame("{\"a\":1}"), 6)));
            assertThatThrownBy(() -> new ChromeNativeHost().readMessage()).isInstanceOf(EOFException.class);
        } finally {
            System.setIn(in);
        }
    }

}
