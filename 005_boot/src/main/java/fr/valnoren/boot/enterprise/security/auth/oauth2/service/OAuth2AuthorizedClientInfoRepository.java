/*
 * Spring repository for stored authorized-client rows keyed by their generated Long uid; it
 * declares no methods of its own.
 */
package fr.valnoren.boot.enterprise.security.auth.oauth2.service;

import fr.valnoren.boot.data.repository.JpaRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface OAuth2AuthorizedClientInfoRepository extends JpaRepository<OAuth2AuthorizedClientInfo, Long> {
}
