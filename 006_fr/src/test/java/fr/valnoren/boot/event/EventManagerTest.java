/*
 * Checks event dispatch: handlers for one event type run in the order they were added, and an
 * event cancelled by a handler stops the remaining handlers from running. It also checks that the
 * registration returned by an event source can be removed, after which its handler is no longer
 * called.
 */
package fr.valnoren.boot.event;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventManagerTest {

    @Test
    void cancelledEventSkipsTheRemainingHandlers() {
        final EventManager manager = new EventManager();
        final List<String> calls = new ArrayList<>();
        // The first handler records the progress and then cancels, so the second handler never
        // runs and only "first 0.5" is recorded.
        manager.addHandler(ProgressChangeEvent.TYPE, e -> { calls.add("first " + e.getProgress()); e.cancel(); });
        manager.addHandler(ProgressChangeEvent.TYPE, e -> calls.add("second"));

        final ProgressChangeEvent event = new ProgressChangeEvent(0.5);
        manager.fireEvent(event);

        assertThat(calls).containsExactly("first 0.5");
        assertThat(event.isCancelled()).isTrue();
    }

    @Test
    void removedRegistrationIsNoLongerCalled() {
        // Only the manager accessor is implemented; addHandler comes from the interface and
        // registers through that manager.
        final EventSource source = new EventSource() {
            private final EventManager manager = new EventManager();

            @Override
            public EventManager getEventHandlerManager() {
                return this.manager;
            }
        };
        final List<Double> progresses = new ArrayList<>();
        source.addHandler(ProgressChangeEvent.TYPE, e -> progresses.add(e.getProgress())).remove();
        source.getEventHandlerManager().fireEvent(new ProgressChangeEvent(1));

        assertThat(progresses).isEmpty();
    }

}
