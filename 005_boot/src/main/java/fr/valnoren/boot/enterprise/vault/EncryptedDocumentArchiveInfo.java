/*
 * Types the archive definitions that DocumentVault methods return and accept, adding nothing to
 * DocumentArchiveInfo.
 */
package fr.valnoren.boot.enterprise.vault;

public interface EncryptedDocumentArchiveInfo extends DocumentArchiveInfo {

}
