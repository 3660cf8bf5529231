package fr.valnoren.boot.util;

import fr.valnoren.boot.ui.Component;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

/**
 * Référentiel de composants indexé par l'identifiant du composant
 * @param <T> : Type de composant géré par le référentiel
 */
public class Registry<T extends Component> {

    private final Map<String, T> componentMap = new HashMap<>();

    public T get(@NonNull String id) {
        // Returns null when no component has this id.
        return componentMap.get(id);
    }

    public Collection<T> getAll() {
        // Live view of the map: later registrations show up in it.
        return componentMap.values();
    }

    public void register(@NonNull T component) {
        // Registering an id already present replaces the earlier component.
        componentMap.put(component.getId(), component);
    }

}
