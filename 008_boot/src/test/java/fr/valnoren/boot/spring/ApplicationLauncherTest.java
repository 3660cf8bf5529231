/*
 * Starts a sleep process, records its pid in the pid file named after the launcher class, and
 * expects ensureSingleLaunch to end it and write the current pid.
 */
package fr.valnoren.boot.spring;

import static org.assertj.core.api.Assertions.assertThat;

import fr.valnoren.boot.util.Platform;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * S1: the single-launch pid file.
 */
class ApplicationLauncherTest {

    static class LauncherProbe {
    }

    @Test
    void endsThePreviousInstanceAndRecordsItsOwnPid() throws Exception {
        // Relies on a sleep command being on the path.
        final var previous = new ProcessBuilder("sleep", "30").start();
        final var pidFile = Platform.getInstance().getTemporaryDirectoryPath().resolve("LauncherProbe.pid");
        Files.writeString(pidFile, Long.toString(previous.pid()));

        ApplicationLauncher.ensureSingleLaunch(LauncherProbe.class, true);

        assertThat(previous.isAlive()).isFalse();
        assertThat(Files.readString(pidFile)).isEqualTo(Long.toString(ProcessHandle.current().pid()));
        // The pid file is removed so later runs do not end this process.
        Files.delete(pidFile);
    }
}
