/*
 * Spring Data repository of persisted authorized-client rows, keyed by their generated Long uid.
 */
package fr.valnoren.boot.security.auth.oauth2.service;

import fr.valnoren.boot.data.repository.JpaRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface OAuth2AuthorizedClientInfoRepository extends JpaRepository<OAuth2AuthorizedClientInfo, Long>
{
}
