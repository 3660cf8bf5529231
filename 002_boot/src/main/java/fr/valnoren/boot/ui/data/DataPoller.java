package fr.valnoren.boot.ui.data;

import fr.valnoren.boot.ui.Component;
import fr.valnoren.boot.ui.util.ComponentUpdater;
import fr.valnoren.boot.util.Activable;

import java.util.Collections;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Représentation de la mise à jour automatique de composants ou proriétés.
 */
@Getter
@ToString
@EqualsAndHashCode(callSuper = true)
public class DataPoller extends Component implements ComponentUpdater, Activable {

    /**
     * 15 000
     */
    public static final long DEFAULT_PERIOD_MILLISECONDS = 15_000;

    /**
     * Intervalle entre 2 sollicitations consécutives permettant la mise à jour périodique.
     */
    private final long periodMilliseconds;

    /**
     * Liste des IDs de {@link Component} qu'il sera nécessaire de mettre à jour lors d'un appel à {@link DataPoller#updateComponents()}.
     */
    @Setter
    private List<String> updatedComponentIds = Collections.emptyList();

    /**
     * {@link DataPoller} est actif s'il est visible.
     */
    @Override
    public boolean isActive() {
        // Activity is tied to visibility, so hiding the poller also deactivates it.
        return isVisible();
    }

    @Override
    public void setActive(boolean active) {
        // Turning the poller off hides it.
        setVisible(active);
    }

    /**
     * @see ComponentUpdater#getUpdatedComponentIds()
     */
    @Override
    public List<String> getUpdatedComponentIds() {
        return updatedComponentIds;
    }

    /**
     * A null list fails with a NullPointerException when the components are registered.
     */
    public DataPoller(long periodMilliseconds, List<Component> components) {

        this.periodMilliseconds = periodMilliseconds;

        registerUpdatedComponents(components);
    }

    public DataPoller(long periodMilliseconds, @NonNull Component... components) {
        // List.of rejects null elements with a NullPointerException.
        this(periodMilliseconds, List.of(components));
    }

    public DataPoller(Component... components) {
        // Defaults to a 15-second period.
        this(DEFAULT_PERIOD_MILLISECONDS, components);
    }

    /**
     * @param components Liste des {@link Component} qu'il sera nécessaire de mettre à jour lors d'un appel à {@link DataPoller#updateComponents()}.
     */
    @Override
    public void registerUpdatedComponents(List<? extends Component> components) {
        // This replaces any earlier registration. The stored ids form an unmodifiable list.
        this.updatedComponentIds = components.stream().map(Component::getId).toList();
    }
}
