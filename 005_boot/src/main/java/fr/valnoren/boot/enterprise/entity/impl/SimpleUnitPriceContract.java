package fr.valnoren.boot.enterprise.entity.impl;

import fr.valnoren.boot.enterprise.entity.UnitPriceContract;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A unit-price contract has the fields of any contractualizable; its type tells it apart.
 */
@NoArgsConstructor
@ToString( callSuper = true )
@EqualsAndHashCode( callSuper = true )
public class SimpleUnitPriceContract extends SimpleContractualizable implements UnitPriceContract
{
    private static final long serialVersionUID = 3566026985480622988L;
}
