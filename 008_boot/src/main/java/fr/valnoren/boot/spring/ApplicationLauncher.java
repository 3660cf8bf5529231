/*
 * Keeps one running instance per application class through a pid file in the platform temporary
 * directory, named from the class's simple name. ensureSingleLaunch reads the stored pid; with no
 * other live process it records the current pid, otherwise it exits or takes over the file and
 * stops the previous process. I/O errors and failed waits become IllegalStateException.
 */
package fr.valnoren.boot.spring;

import fr.valnoren.boot.io.FilePaths;
import fr.valnoren.boot.util.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ExecutionException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ApplicationLauncher {
    private static final String PID_FILE_EXTENSION = "pid";

    public static void ensureSingleLaunch(@NonNull Class<?> applicationType, boolean exitPrevious) {
        try {
            ProcessHandle processHandle = getProcessHandle(applicationType);

            if (processHandle == null) {
                register(applicationType);
                return;
            }

            // Exits with status -1 before writing, so the file keeps naming the running instance.
            if (!exitPrevious)
                System.exit(-1);

            // The current pid is written once this process is staying, replacing the previous
            // instance's pid in the file.
            register(applicationType);

            // Ask the previous instance to quit, and kill it if it is still alive afterwards.
            if (!processHandle.destroy() || processHandle.onExit().get().isAlive()) {

                // Reached when destroy refuses the normal termination request; the forced kill is
                // then awaited.
                processHandle.destroyForcibly();
                processHandle.onExit().get();
            }

        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("Failed to quit existing application instance.");

        } catch (IOException e) {
            throw new IllegalStateException("Unable to register application.");
        }
    }

    private static void register(Class<?> applicationType) throws IOException {
        long pid = ProcessHandle.current().pid();
        Files.writeString(getPidFilePath(applicationType), Long.toString(pid), StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static ProcessHandle getProcessHandle(Class<?> applicationType) throws IOException {
        Path pidFilePath = getPidFilePath(applicationType);

        if (!Files.exists(pidFilePath))
            return null;

        // The file must hold only a decimal pid, or parseLong throws.
        long pid = Long.parseLong(Files.readString(pidFilePath));

        // A file naming this very process counts as no other instance.
        if (pid == ProcessHandle.current().pid())
            return null;

        // A pid with no live process also yields null, so a stale file is overwritten.
        return ProcessHandle.of(pid).orElse(null);
    }

    private static Path getPidFilePath(Class<?> applicationType) {
        return Platform.getInstance().getTemporaryDirectoryPath()
                .resolve(FilePaths.createName(applicationType.getSimpleName(), PID_FILE_EXTENSION));
    }
}
