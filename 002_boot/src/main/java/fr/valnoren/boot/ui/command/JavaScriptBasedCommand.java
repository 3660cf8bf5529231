/*
 * Builds a javascript: link by handing the delegate and the parameter map to a generator function,
 * which must return the whole script expression.
 */
package fr.valnoren.boot.ui.command;

import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.util.MultiValueMap;

import java.util.function.BiFunction;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public abstract class JavaScriptBasedCommand implements Command {

    @Getter
    private final Command delegate;

    @NonNull
    private final BiFunction<Command, MultiValueMap<String, String>, String> expressionGenerator;

    @Override
    public String toLink(MultiValueMap<String, String> parameterMap) {
        // A null map goes to createLink, so no parameter closure is wrapped around the expression
        // and parameters reach the script only through the generator.
        return JavaScriptCommand.createLink(null, expressionGenerator.apply(delegate, parameterMap));
    }
}
