/*
 * Request-scoped home view holding the vehicle count that HomeController sets on GET /.
 */
package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.mvc.view.AbstractView;

import lombok.Getter;
import lombok.Setter;

import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

@Getter
@Setter
@Component
@RequestScope
public class HomeViewImpl extends AbstractView implements HomeView {

    private long vehicleCount;
}
