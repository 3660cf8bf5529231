package fr.valnoren.boot.util;

import fr.valnoren.boot.identity.Trackable;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The trace of an operation run on an external source: its id, the source it ran on and when it
 * ended. Operation history services store and serve it as JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OperationResult implements Trackable {

    private static final long serialVersionUID = 6127530891245170127L;

    private String id;

    private String source;

    private Instant timestamp;

}
