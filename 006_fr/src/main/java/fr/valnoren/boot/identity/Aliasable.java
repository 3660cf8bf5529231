package fr.valnoren.boot.identity;

/**
 * Indicates that an object can have an alias.
 * <p>
 * An alias is a fast way to identify an object, even if the underlying object has changed.
 * <p>
 * Aliases help to ensure that objects always have a life outside the context of the app itself.
 * So, for example, in update processes in which different sets of data entries are to be imported repetitively,
 * aliases can be used to restore links between entries.
 */
public interface Aliasable {

    /**
     * Gets alias.
     *
     * @return Alias.
     */
    String getAlias();

}
