package fr.valnoren.boot.app.mvc;

import fr.valnoren.boot.bean.BootSpringConfiguration;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The context set-up of the MVC tests of the program.
 */
@SpringBootTest(properties = "spring.main.allow-bean-definition-overriding=true")
@AutoConfigureMockMvc
abstract class MvcTestSupport {

    @Autowired
    MockMvc mvc;

    @Autowired
    BootSpringConfiguration configuration;

    /**
     * Component lookups answer from the context started last: they are set back to this one, whose components
     * (valnoren-boot.cdi) are then registered again, hence the overriding allowed.
     */
    @BeforeEach
    void lookUpInThisContext() {
        configuration.init();
    }
}
