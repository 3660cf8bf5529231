package fr.valnoren.boot.time;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A span of time from start (included) to end (excluded). A null start or end leaves that side
 * open.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TimeInterval implements Serializable {

    private static final long serialVersionUID = 3021698214370125437L;

    private LocalDateTime start;

    private LocalDateTime end;

    /**
     * The length from start to end; an open side throws IllegalStateException. Derived, so left
     * out of JSON.
     */
    @JsonIgnore
    public Duration getDuration() {
        if (this.start == null || this.end == null) {
            throw new IllegalStateException("An open time interval has no duration.");
        }
        return Duration.between(this.start, this.end);
    }

}
