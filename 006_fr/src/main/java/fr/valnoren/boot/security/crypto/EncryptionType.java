/*
 * Names the two encryption kinds, symmetric and asymmetric, as a LocalizedEnum.
 */
package fr.valnoren.boot.security.crypto;

import fr.valnoren.boot.i18n.LocalizedEnum;

public enum EncryptionType implements LocalizedEnum {

    SYMMETRIC, ASYMMETRIC
}
