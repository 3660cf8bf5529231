package fr.valnoren.boot.enterprise.service.rest;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Definition of routes for REST access to the unit price contract manager service.
 *
 */
@NoArgsConstructor( access = AccessLevel.PRIVATE )
public final class RestUnitPriceContractManagerRoutes
{
    /**
     * Only the root path is declared; this class defines no operation path.
     */
    public static final String BASE = "/service/rest/unit-price-contract-manager";
}
