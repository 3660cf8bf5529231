package fr.valnoren.boot;

import java.io.PrintWriter;
import java.io.StringWriter;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Helper class for {@link Exception} and {@link Throwable}.
 * 
 * @checkstyle HideUtilityClassConstructor (10 lines)
 * @see Exception
 * @see Throwable
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Exceptions {

    /**
     * Returns whether an exception is caused by a given type of throwable.
     * 
     * @param self
     *            An exception.
     * @param type
     *            A throwable type.
     * @return <code>true</code> if the exception is caused by the given throwable type.
     */
    public static boolean isCausedBy(@NonNull final Exception self, final @NonNull Class<? extends Throwable> type) {
        // The walk starts at self itself, so an exception of the requested type counts as caused
        // by that type.
        Throwable ex = self;
        while (ex != null) {
            if (type.isInstance(ex)) {
                return true;
            }
            // The loop ends when getCause() returns null, which means the root of the chain was
            // reached without a match.
            ex = ex.getCause();
        }
        return false;
    }

    /**
     * Returns the description of an exception and its stack trace.
     * 
     * @param self
     *            An exception.
     * @return The description of the exception and its stack trace.
     */
    public static String getStackTraceMessage(@NonNull final Exception self) {
        final StringWriter stringWriter = new StringWriter();
        // The text includes the message, the frames and every chained cause, and it is kept in
        // memory instead of being written to stderr.
        self.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

}
