/*
 * Reads and creates entries in the key store file described by a KeyStoreInfo. Reads load a fresh
 * java.security.KeyStore from the file on every call and map private-key and secret-key entries to
 * CertificateEntry and SecretKeyEntry. Writes run the JDK keytool executable against the same
 * file, passing the store password through an environment variable, and then read the new entry
 * back by alias. Nothing is cached, so each read sees what keytool last wrote.
 */
package fr.valnoren.boot.security.cert;

import fr.valnoren.boot.functional.Rethrowable;
import fr.valnoren.boot.io.IOStreams;
import fr.valnoren.boot.time.DateTime;
import fr.valnoren.boot.util.EnumerationIterator;
import fr.valnoren.boot.util.Platform;
import fr.valnoren.boot.util.Streams;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;

/**
 * Represents a {@link KeyStore}.
 */
public final class KeyStore {
    /**
     * Opens the file with the store type named by the info id and unlocks it with the store
     * password; the stream is closed as soon as loading returns.
     */
    private java.security.KeyStore getDelegate() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        final var delegate = java.security.KeyStore.getInstance(keyStoreInfo.getId());

        try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(keyStoreInfo.getFilePath()))) {
            delegate.load(inputStream, keyStoreInfo.getPassword().toCharArray());
        }

        return delegate;
    }

    /**
     * Creates a new {@link KeyStore} using default platform.
     *
     * @param keyStoreInfo The key store info.
     */
    public KeyStore(@NonNull KeyStoreInfo keyStoreInfo) {
        this(Platform.getInstance(), keyStoreInfo);
    }

    /**
     * Creates a new {@link KeyStore}.
     *
     * @param platform The platform.
     * @param keyStoreInfo The key store info.
     */
    public KeyStore(@NonNull Platform platform, @NonNull KeyStoreInfo keyStoreInfo) {
        // keytool is looked up under the bin directory of the platform's Java path, and that path
        // is resolved once here.
        this.keytoolPath = platform.getJavaPath().resolve("bin/keytool");
        this.keyStoreInfo = keyStoreInfo;
    }

    /**
     * Gets an entry.
     *
     * @param alias The alias.
     * @return The entry.
     * @throws KeyStoreException
     * @throws UnrecoverableEntryException
     * @throws IOException
     */
    public KeyStoreEntry getEntry(@NonNull String alias) throws
            KeyStoreException, UnrecoverableEntryException, IOException {
        // CertificateException and NoSuchAlgorithmException are not declared by this method, so
        // they surface as IllegalStateException.
        try {
            final var delegate = getDelegate();
            // The store password also serves as the protection password for each entry.
            final var protectionParameter =
                    new java.security.KeyStore.PasswordProtection(keyStoreInfo.getPassword().toCharArray());

            return getEntry(delegate, alias, protectionParameter);
        }
        catch (CertificateException | NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private KeyStoreEntry getEntry(java.security.KeyStore delegate,
                                   String alias,
                                   java.security.KeyStore.ProtectionParameter protectionParameter)
            throws KeyStoreException, UnrecoverableEntryException {
        try {
            final var entry = delegate.getEntry(alias, protectionParameter);

            // A private-key entry pairs its certificate with the key read again through getKey,
            // again using the store password as the key password.
            if (entry instanceof java.security.KeyStore.PrivateKeyEntry) {
                return new CertificateEntry(
                        alias,
                        ((java.security.KeyStore.PrivateKeyEntry) entry).getCertificate(),
                        (PrivateKey) delegate.getKey(alias, keyStoreInfo.getPassword().toCharArray())
                );
            }
            else if (entry instanceof java.security.KeyStore.SecretKeyEntry) {
                return new SecretKeyEntry(alias,
                                          ((java.security.KeyStore.SecretKeyEntry) entry).getSecretKey());
            }
            else {
                // Any other kind of entry, such as a trusted certificate, is rejected; in
                // getEntries one such alias makes the whole listing fail.
                throw new UnsupportedOperationException("Unsupported key store entry type.");
            }
        }
        catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Gets all entries.
     *
     * @return All entries.
     * @throws KeyStoreException
     * @throws UnrecoverableEntryException
     * @throws IOException
     */
    public List<KeyStoreEntry> getEntries() throws
            KeyStoreException, CertificateException, UnrecoverableEntryException, IOException {
        try {
            final var delegate = getDelegate();
            final var protectionParameter =
                    new java.security.KeyStore.PasswordProtection(keyStoreInfo.getPassword().toCharArray());

            // The aliases enumeration becomes a stream, and each alias is resolved against the
            // same loaded store and protection parameter; the collected list is wrapped read-only.
            return Collections.unmodifiableList(Streams.of(new EnumerationIterator<>(delegate.aliases()))
                                                        .map((alias) -> {
                                                            try {
                                                                return getEntry(delegate, alias, protectionParameter);
                                                            }
                                                            catch (KeyStoreException |
                                                                   UnrecoverableEntryException ex) {
                                                                // The lambda cannot throw checked exceptions, so
                                                                // they are wrapped in Rethrowable and unwrapped in
                                                                // the catch block below.
                                                                throw new Rethrowable(ex);
                                                            }
                                                        })
                                                        .collect(Collectors.toList()));
        }
        catch (Rethrowable ex) {
            // Only the two exception types caught in the lambda are wrapped, so any cause that is
            // not a KeyStoreException is an UnrecoverableEntryException.
            if (ex.getCause() instanceof KeyStoreException) {
                throw (KeyStoreException) ex.getCause();
            }
            else {
                throw (UnrecoverableEntryException) ex.getCause();
            }
        }
        catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Generates a secret key entry.
     *
     * @param info The secret key info.
     * @return The generated secret key entry.
     * @throws KeyStoreException
     * @throws IOException
     */
    public SecretKeyEntry generateSecretKeyEntry(@NonNull SecretKeyInfo info) throws KeyStoreException, IOException {
        // The password is kept off the command line: -storepass:env makes keytool read it from the
        // variable that executeKeytool sets.
        executeKeytool(
                "-genseckey",
                "-alias",
                info.getAlias(),
                "-keyalg",
                info.getAlgorithm().name(),
                "-keysize",
                String.valueOf(info.getSize()),
                "-storetype",
                keyStoreInfo.getId(),
                "-keystore",
                keyStoreInfo.getFilePath().toString(),
                "-storepass:env",
                STOREPASS_ENV
        );

        try {
            // The store is reloaded from disk so the key keytool just wrote is found. The cast
            // expects a secret key under that alias, and read failures become
            // IllegalStateException.
            return (SecretKeyEntry) getEntry(info.getAlias());
        }
        catch (KeyStoreException | UnrecoverableEntryException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Generates a certificate entry.
     *
     * @param info The certificate info.
     * @return The generated certificate entry.
     * @throws KeyStoreException
     * @throws IOException
     */
    public CertificateEntry generateCertificateEntry(@NonNull CertificateInfo info) throws KeyStoreException, IOException {
        final var validity = info.getValidity();
        final var startDateTime = validity.getStart();
        // Duration.toDays truncates, so a validity of 36 hours becomes 1 day.
        final long validityDayCount = validity.getDuration().toDays();

        // The start date is formatted as yyyy/MM/dd HH:mm:ss in the JVM default time zone, and the
        // certificate name is passed as the -dname value.
        executeKeytool(
                "-genkeypair",
                "-alias",
                info.getAlias(),
                "-keyalg",
                info.getKeyAlgorithm(),
                "-keysize",
                String.valueOf(info.getKeySize()),
                "-dname",
                info.getName(),
                "-startdate",
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(DateTime.toDate(startDateTime)),
                "-validity",
                String.valueOf(validityDayCount),
                "-storetype",
                keyStoreInfo.getId(),
                "-keystore",
                keyStoreInfo.getFilePath().toString(),
                "-storepass:env",
                STOREPASS_ENV
        );

        try {
            // Reloads the store to read back the generated pair; the cast expects a private-key
            // entry under that alias.
            return (CertificateEntry) getEntry(info.getAlias());
        }
        catch (KeyStoreException | UnrecoverableEntryException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Executes a keytool with a set of arguments.
     *
     * @param args The arguments.
     * @throws KeyStoreException
     * @throws IOException
     */
    protected void executeKeytool(final String... args) throws KeyStoreException, IOException {
        try {
            // The keytool executable followed by its arguments
            final int argCount = args == null ? 0 : args.length;
            // Slot 0 holds the executable path, so null or empty args produce a command that is
            // just the path.
            final var command = new String[argCount + 1];
            command[0] = keytoolPath.toString();
            if (argCount > 0) {
                System.arraycopy(args, 0, command, 1, argCount);
            }
            final var processBuilder = new ProcessBuilder(command);
            // The password reaches keytool through the child process environment, under the
            // variable named in the callers' -storepass:env argument.
            processBuilder.environment().put(STOREPASS_ENV, keyStoreInfo.getPassword());
            final var process = processBuilder.start();

            // Only a non-zero exit status counts as failure; the message is then read from
            // standard output alone.
            if (process.waitFor() != 0) {
                var message = IOStreams.readString(process.getInputStream());
                final var startDelimiter = "Exception: ";
                final int index = message.indexOf(startDelimiter);

                if (index != -1) {
                    // Keeps the text after the first 'Exception: ' and adds a period, so 'keytool
                    // error: java.lang.Exception: Alias k already exists' becomes 'Alias k already
                    // exists.'; without that marker the whole output is used.
                    message = message.substring(index + startDelimiter.length()).trim() + ".";
                }

                throw new KeyStoreException(message);
            }
        }
        catch (InterruptedException ex) {
            // An interrupted wait is rethrown unchecked, since only KeyStoreException and
            // IOException are declared.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Names the environment variable shared by the keytool arguments and the process environment.
     */
    private static final String STOREPASS_ENV = "KEYTOOL_STOREPASS";

    private final Path keytoolPath;

    @Getter
    private final KeyStoreInfo keyStoreInfo;
}
