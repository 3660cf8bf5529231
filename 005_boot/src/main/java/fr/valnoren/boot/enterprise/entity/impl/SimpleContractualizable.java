/*
 * Mutable contract bean. Lombok generates getters, setters and an all-args constructor that takes
 * the fields in their declared order. No field is checked for null, so any of them may be null.
 */
package fr.valnoren.boot.enterprise.entity.impl;

import fr.valnoren.boot.enterprise.entity.Contractualizable;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SimpleContractualizable implements Contractualizable
{
    private static final long serialVersionUID = 3566026985480622986L;

    private String uid;

    private String id;

    private String applicationId;

    private String domainId;

    private String name;

    private String type;

    /**
     * Null when there is no parent contract.
     */
    private String parentUid;

    private String category;

    private String createdBy;

    private LocalDateTime createdAt;

    private String modifiedBy;

    private LocalDateTime modifiedAt;
}
