/*
 * A DocumentArchive whose manifest is wrapped by a CryptoProcessor stream with the given key, both
 * when read and when written. Documents are stored under their bare id, with no extension. decrypt
 * repacks the archive into another stream while the decrypting flag is set. During that pass the
 * manifest entry is copied from the wrapped manifest input stream rather than from the raw file.
 * The flag is reset in a finally block, so a failed pack does not leave it set.
 */
package fr.valnoren.boot.enterprise.dms;

import fr.valnoren.boot.io.IOStreams;
import fr.valnoren.boot.security.crypto.CryptoProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.Key;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

@Getter
public class EncryptedDocumentArchive extends DocumentArchive {
    private final CryptoProcessor cryptoProcessor;

    private final Key key;

    /**
     * Set only while decrypt runs; it changes how writeDocumentEntry copies the manifest.
     */
    @Getter(AccessLevel.NONE)
    private boolean decrypting;

    /**
     * Instantiates a new {@code EncryptedDocumentArchive}.
     *
     * @param path
     *     the archive path.
     * @param cryptoProcessor
     *     the crypto processor.
     * @param key
     *     the key.
     */
    public EncryptedDocumentArchive(
        @NonNull Path path,
        @NonNull CryptoProcessor cryptoProcessor,
        @NonNull Key key) {
        super(path);

        this.cryptoProcessor = cryptoProcessor;
        this.key = key;
    }

    @Override
    protected String getDocumentFileName(DocumentInfo documentInfo) {
        // Replaces the extension-keeping name, so both the unpacked file and the zip entry carry
        // the id alone.
        return documentInfo.getId();
    }

    @Override
    public InputStream newManifestInputStream()
        throws IOException {
        if (cryptoProcessor != null && key != null) {
            try {
                return cryptoProcessor.newEncryptedInputStream(super.newManifestInputStream(), key);
            }
            catch (InvalidKeyException ex) {
                // An invalid key is rethrown as an unchecked IllegalStateException, because this
                // method may only declare IOException.
                throw new IllegalStateException(ex);
            }
        } else {
            return super.newManifestInputStream();
        }
    }

    @Override
    protected OutputStream newManifestOutputStream()
        throws IOException {
        if (cryptoProcessor != null && key != null) {
            try {
                return cryptoProcessor.newEncryptedOutputStream(super.newManifestOutputStream(), key);
            }
            catch (InvalidKeyException ex) {
                throw new IllegalStateException(ex);
            }
        }
        else {
            return super.newManifestOutputStream();
        }
    }

    @Override
    protected void writeDocumentEntry(Path documentPath, OutputStream outputStream)
        throws IOException {
        // Only a path equal to the manifest path resolved against basePath is matched; every other
        // document is copied unchanged.
        if (decrypting && documentPath.equals(getBasePath().resolve(Manifest.FILE_NAME))) {
            // pack has already unpacked at this point, so this reads the directory copy of the
            // manifest through the processor's input stream.
            IOStreams.transfer(newManifestInputStream(), outputStream, true, false);
        }
        else {
            super.writeDocumentEntry(documentPath, outputStream);
        }
    }

    /**
     * Delegates to pack, with the manifest written plain, which unpacks first if needed and closes
     * outputStream when done.
     */
    public void decrypt(OutputStream outputStream)
        throws IOException {
        decrypting = true;
        try {
            pack(outputStream);
        }
        finally {
            decrypting = false;
        }
    }
}
