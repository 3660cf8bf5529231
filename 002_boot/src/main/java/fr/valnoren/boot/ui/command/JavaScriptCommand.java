/*
 * Turns a fixed script expression into a javascript: link, wrapping it in a closure when
 * parameters are given so each parameter becomes a named argument.
 */
package fr.valnoren.boot.ui.command;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.util.MultiValueMap;

import java.util.Collection;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class JavaScriptCommand implements Command {

    @NonNull
    private final String expression;

    /**
     * With a map holding id mapped to v the result is javascript:((id) => { expr; })(json of v);
     * and with a null map it is javascript:expr;.
     */
    public static String createLink(MultiValueMap<String, String> parameterMap, String expression) {
        return Strings.concat(
                "javascript:",
                createClosure(parameterMap != null ? parameterMap.toSingleValueMap() : null, expression),
                ";");
    }

    // Wraps the body in an immediately invoked arrow function taking the parameters as JSON values
    private static String createClosure(Map<String, String> parameterMap, String body) {
        // No map means no closure, so the expression runs with no parameter names bound.
        if (parameterMap == null) {
            return body;
        }

        Collection<String> parameterValues = parameterMap.values();
        // Keys become argument names, so they must be valid script identifiers, and they must
        // iterate in the same order as the values list below.
        String parameterNames = String.join(", ", parameterMap.keySet());

        String parameterValueList = "";
        // An empty map gives (() => { body; })(), an arrow function with no arguments.
        if (!parameterValues.isEmpty()) {
            JsonSerializer serializer = new JsonSerializer();
            parameterValueList = String.join(", ",
                    parameterValues.stream().map(v -> serializer.tryToString(v).get()).toList());
        }

        return Strings.concat("((", parameterNames, ") => {", " ", body, ";", " })(", parameterValueList, ")");
    }

    @Override
    public String toLink(MultiValueMap<String, String> parameterMap) {
        return createLink(parameterMap, expression);
    }
}
