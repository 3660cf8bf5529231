package fr.valnoren.boot.enterprise.licensing;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fr.valnoren.boot.enterprise.Application;
import fr.valnoren.boot.enterprise.Branch;
import fr.valnoren.boot.time.TimeInterval;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A feature granted to an account for an application, over a validity interval whose ends may be
 * open (null).
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class License
{
    private String id;

    private Branch branch;

    private Application application;

    private String accountId;

    private String accountName;

    private String featureId;

    private String featureName;

    private TimeInterval validity;

    private Double quantity;

    /**
     * Valid when now is within the validity, its start included and its end excluded.
     */
    @JsonIgnore
    public boolean isValid()
    {
        LocalDateTime now = LocalDateTime.now();
        return validity != null
            && ( validity.getStart() == null || !now.isBefore( validity.getStart() ) )
            && ( validity.getEnd() == null || now.isBefore( validity.getEnd() ) );
    }
}
