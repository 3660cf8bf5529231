package fr.valnoren.boot.i18n;

/**
 * Marker interface for enums having a translation.
 */
public interface LocalizedEnum {

    /**
     * Get the translation of an enum item.
     *
     * @return Translation of the enum item.
     */
    default String translation() {
        // Only enums may implement this, since the cast fails otherwise. The key is the constant
        // name, looked up under the model path of the class.
        return StandardMessageSources.forModel(getClass()).getMessage(((Enum<?>) this).name());
    }

}
