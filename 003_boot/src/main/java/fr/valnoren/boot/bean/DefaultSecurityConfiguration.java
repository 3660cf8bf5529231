/*
 * Applies only when neither the idp service flag nor the idp client flag is true, both counting as
 * false when absent. In that case Spring Security skips every request, and an empty authentication
 * manager is supplied unless another AuthenticationManager bean exists.
 */
package fr.valnoren.boot.bean;

import fr.valnoren.boot.security.AuthenticationManager;
import fr.valnoren.boot.security.EmptyAuthenticationManager;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer;

@ConditionalOnExpression("not (${boot.marco.idp.service.enabled:false} or ${boot.marco.idp.client.enabled:false})")
@Configuration
public class DefaultSecurityConfiguration {

	@Bean
	public WebSecurityCustomizer noSecurityCustomizer() {
		return w -> w.ignoring().requestMatchers("/**");
	}

	@ConditionalOnMissingBean({ AuthenticationManager.class })
	@Lazy
	@Bean
	public AuthenticationManager defaultAuthenticationManager() {
		return new EmptyAuthenticationManager();
	}

}
