package fr.valnoren.boot.i18n;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.util.Resources;

import lombok.experimental.UtilityClass;

/**
 * Standard message sources
 */
@UtilityClass
public class StandardMessageSources {

    /**
     * Model messages base path.
     */
    public static final String MODEL_MESSAGE_BASE_PATH = "model";
    /**
     * View messages base path.
     */
    public static final String VIEW_MESSAGE_BASE_PATH = "view";
    /**
     * Command messages base path.
     */
    public static final String COMMAND_MESSAGE_BASE_PATH = "command";
    private static final String VIEW_SUFFIX = "View";

    /**
     * The source is looked up again on every call, so nothing is cached here.
     */
    public static MessageSource getDefault() {
        return Component.get(MessageSource.class);
    }

    /**
     * Get message source for a <b>model</b> type.
     *
     * @param type Model type to create message source from.
     * @return Model type message source.
     */
    public static MessageSource forModel(final Class<?> type) {
        // Codes resolve under the model path followed by the property id of the class. Each call
        // builds a new wrapper.
        return new RelativeMessageSource(Component.get(MessageSource.class), Resources.getPropertyPath(
                MODEL_MESSAGE_BASE_PATH, Resources.getPropertyClassId(type)));
    }

    /**
     * Get message source for a <b>view</b> type.
     *
     * @param type View type to create message source from.
     * @return View type message source.
     */
    public static MessageSource forView(final Class<?> type) {
        String className = type.getSimpleName();

        // This cuts at the last "View" anywhere in the name, not only at a trailing suffix, so
        // "UserViewPanel" becomes "User".
        final int index = className.lastIndexOf(VIEW_SUFFIX);
        if (index != -1) {
            className = className.substring(0, index);
        }

        return new RelativeMessageSource(getDefault(), Resources.getPropertyPath(VIEW_MESSAGE_BASE_PATH,
                Resources.toPropertyId(className)));
    }

    /**
     * Get message source for command messages.
     *
     * @return Command messages source.
     */
    public static MessageSource forCommand() {
        // Command codes resolve directly under the command path, with no type component.
        return new RelativeMessageSource(getDefault(), Resources.getPropertyPath(COMMAND_MESSAGE_BASE_PATH));
    }

}
