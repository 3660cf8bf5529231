/*
 * Wraps another command and adds its own stored parameter values to every link it builds; values
 * live in a context created on the first set call and are merged into whatever map the caller
 * passes.
 */
package fr.valnoren.boot.ui.command;

import fr.valnoren.boot.configuration.InMemoryParameterContext;
import fr.valnoren.boot.configuration.ObservableParameterContext;
import fr.valnoren.boot.configuration.ParameterTarget;
import fr.valnoren.boot.ui.Command;
import fr.valnoren.boot.ui.util.Links;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Only the delegate getter is public; the context getter is protected and no other getters are
 * generated.
 */
@Getter(value = AccessLevel.NONE)
@RequiredArgsConstructor
public class ParameterizedCommand implements Command, ParameterTarget {

    @NonNull
    @Getter
    private final Command delegate;

    @Getter(value = AccessLevel.PROTECTED)
    private ObservableParameterContext parameterContext;

    /**
     * The context is created on demand, so a command that never receives a value keeps it null.
     */
    public void setParameterValue(@NonNull String name, Object value) {
        if (parameterContext == null) {
            parameterContext = new InMemoryParameterContext();
        }

        parameterContext.setParameterValue(name, value);
    }

    @Override
    public void clearParameters() {
        // Clearing before any value was set does nothing, and the context object is kept after
        // clearing.
        if (parameterContext != null) {
            parameterContext.clearParameters();
        }
    }

    @Override
    public String toLink(MultiValueMap<String, String> parameterMap) {
        // With no stored values the caller's map, null included, goes to the delegate unchanged.
        if (parameterContext == null) {
            return delegate.toLink(parameterMap);
        }

        if (parameterMap == null) {
            return delegate.toLink(Links.toParameterMap(parameterContext));
        }

        // The caller's entries go in first and the stored values are added after them, so both
        // sets reach the delegate in one map.
        var completeParameterMap = new MultiValueLinkedHashMap<>(parameterMap);
        completeParameterMap.putAll(Links.toParameterMap(parameterContext));

        return delegate.toLink(completeParameterMap);
    }
}
