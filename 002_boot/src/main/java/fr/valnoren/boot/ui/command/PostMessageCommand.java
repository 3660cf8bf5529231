package fr.valnoren.boot.ui.command;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.ui.Command;

import lombok.NonNull;

/**
 * A {@link Command} based on the JavaScript <b>window.parent.postMessage(data)</b> function.
 */
public class PostMessageCommand extends JavaScriptBasedCommand {

    /**
     * Used as <b>targetOrigin</b> to effectively select no origin (any origin will be allowed).
     */
    public static final String TARGET_ORIGIN_ALL = "*";

    /**
     * Turns Object data into the JSON text that is placed in the script.
     */
    private static final JsonSerializer SERIALIZER = new JsonSerializer();

    /**
     * Creates an instance of {@link PostMessageCommand} to send the specified data to the parent
     * from a page running from an embedded iframe without specifying a target origin.
     *
     * @param data The data sent to the parent.
     */
    public PostMessageCommand(Object data) {
        // Here data has the static type Object, so this call resolves to the serializing
        // constructor even when a String is passed. A null data value makes that constructor throw
        // a NullPointerException.
        this(data, null, null);
    }

    /**
     * Creates an instance of {@link PostMessageCommand} to send the specified data to the parent
     * from a page running from an embedded iframe without specifying a target origin
     * and after that navigating to the URI triggered by the specified optional additional command.
     * The generated script does the following:
     * <ol>
     * <li>postMessage the specified data to parent</li>
     * <li>Navigate to the additional command</li>
     * </ol>
     * Note: Real effective security has to be applied by the parent to check for message origin
     * and {@code event.source} against a list of allowed origins.
     *
     * @param data              The data sent to the parent.
     * @param redirectionCommand An optional {@link Command} to execute after postMessage.
     */
    public PostMessageCommand(@NonNull Object data, Command redirectionCommand) {
        // A null target origin adds no second argument to postMessage. Only the data is passed.
        this(data, null, redirectionCommand);
    }

    /**
     * Creates an instance of {@link PostMessageCommand} to send the specified data to the parent
     * from a page running from an embedded iframe.
     * The generated script is then the following:
     * <ol>
     * <li>postMessage the specified data to parent using the specified trusted parent origin, if not {@code null}</li>
     * </ol>
     * <p>
     * Note: Real effective security has to be applied by the parent to check for message origin
     * and {@code event.source} against a list of allowed origins.
     *
     * @param data         The data sent to the parent.
     * @param targetOrigin An optional trusted parent origin allowed by other applications
     *                     running in the user’s browser (apart from the current application)
     *                     to receive the data whenever the origin of the parent window does not match this value,
     *                     the message is not sent. This parameter can be a string value of <b>*</b>
     *                     (i.e. {@link #TARGET_ORIGIN_ALL}) indicating that no preference is stated and therefore any origin is acceptable.
     */
    public PostMessageCommand(@NonNull Object data, String targetOrigin) {
        // Again data is typed Object, so it is serialized. Only the constructor that takes
        // (String, String, Command) directly treats a String as JSON text that is already formed.
        this(data, targetOrigin, null);
    }

    /**
     * Creates an instance of {@link PostMessageCommand} to send the specified data to the parent
     * from a page running from an embedded iframe, ensuring that the data can be effectively sent to the parent
     * according to the specified optional trusted parent origin and
     * allowing to navigate to the URI triggered by the specified optional additional command afterwards.
     * The generated script is then the following:
     * <ol>
     * <li>postMessage the specified data to parent using the specified trusted parent origin, if not {@code null}</li>
     * <li>Navigate to the additional command if not {@code null}</li>
     * </ol>
     * <p>
     * Note: Real effective security has to be applied by the parent to check for message origin
     * and {@code event.source} against a list of allowed origins.
     *
     * @param data              The data sent to the parent.
     * @param targetOrigin      An optional trusted parent origin allowed by other applications
     *                          running in the user’s browser (apart from the current application)
     *                          to receive the data whenever the origin of the parent window does not match this value,
     *                          the message is not sent. This parameter can be a string value of <b>*</b>
     *                          (i.e. {@link #TARGET_ORIGIN_ALL}) indicating that no preference is stated and therefore any origin is acceptable.
     * @param redirectionCommand An optional {@link Command} to execute after postMessage.
     */
    public PostMessageCommand(@NonNull Object data, String targetOrigin, Command redirectionCommand) {
        // The data is serialized to JSON text first, and that text is written into the script as a
        // JavaScript expression. Because of overload resolution, a String argument given directly
        // to a three-argument constructor skips this step and is inserted raw.
        this(SERIALIZER.tryToString(data).get(), targetOrigin, redirectionCommand);
    }

    /**
     * Creates an instance of {@link PostMessageCommand} to send the specified JSON data to the parent
     * from a page running from an embedded iframe, ensuring that the data can be effectively sent to the parent
     * according to the specified optional trusted parent origin and
     * allowing to navigate to the URI triggered by the specified optional additional command afterwards.
     * The generated script is then the following:
     * <ol>
     * <li>postMessage the specified data to parent using the specified trusted parent origin, if not {@code null}</li>
     * <li>Navigate to the additional command if not {@code null}</li>
     * </ol>
     * <p>
     * Note: Real effective security has to be applied by the parent to check for message origin
     * and {@code event.source} against a list of allowed origins.
     *
     * @param jsonData          The JSON data sent to the parent.
     * @param targetOrigin      An optional trusted parent origin allowed by other applications
     *                          running in the user’s browser (apart from the current application)
     *                          to receive the data whenever the origin of the parent window does not match this value,
     *                          the message is not sent. This parameter can be a string value of <b>*</b>
     *                          (i.e. {@link #TARGET_ORIGIN_ALL}) indicating that no preference is stated and therefore any origin is acceptable.
     * @param redirectionCommand An optional {@link Command} to execute after postMessage.
     */
    public PostMessageCommand(@NonNull String jsonData, String targetOrigin, Command redirectionCommand) {
        // postMessage runs before navigation, so the message is sent before the page is left. For
        // JSON {"a":1}, origin * and a redirection link L, the script is (() => {
        // window.parent.postMessage({"a":1}, '*'); window.location.href = 'L'; })(). A null
        // redirection command leaves out the navigation, and a null origin leaves out the second
        // argument.
        super(
                redirectionCommand,
                (c, m) -> Strings.concat(
                        "(() => { window.parent.postMessage(",
                        jsonData,
                        targetOrigin != null ? ", '".concat(targetOrigin).concat("'") : "",
                        ");",
                        c != null ? Strings.concat(" window.location.href = '", c.toLink(m), "';") : "",
                        " })()")
        );
    }
}
