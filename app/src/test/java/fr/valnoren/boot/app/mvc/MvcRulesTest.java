/*
 * Tests the rules under the pages: bean validation on save, the choice and filling of hook
 * arguments, URL and session parameter contexts, id-to-entity conversion and redirect links. Save
 * is driven through MockMvc; the other tests call program classes directly. Those calls read the
 * current request from RequestContextHolder, so a test first binds a mock request with
 * enterRequest, and leaveRequest clears it after each test.
 */
package fr.valnoren.boot.app.mvc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import fr.valnoren.boot.mvc.controller.DispatchController;
import fr.valnoren.boot.mvc.event.DispatchEventBus;
import fr.valnoren.boot.mvc.reflection.SpringMvcReflection;
import fr.valnoren.boot.mvc.util.SessionParameterContext;
import fr.valnoren.boot.mvc.util.UrlParameterContext;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.ui.ExtendedModelMap;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributesModelMap;

/**
 * The rules the MVC jobs rest on: validation errors, hook arguments, parameter contexts, id-to-entity conversion and
 * redirect links.
 */
class MvcRulesTest extends MvcTestSupport {

    /**
     * Two onStart overloads and no onStop: the zero-argument one leaves an empty array and the
     * other records what it got, so the test sees which overload ran and in what order the
     * arguments came.
     */
    static class Hooks {
        Object[] received;

        void onStart() {
            received = new Object[0];
        }

        /**
         * The id is meant to come from a static argument, the model and redirect attributes from
         * the caller, the repository from the context and x from the model attribute "x".
         */
        void onStart(String id, Model model, RedirectAttributes redirectAttributes, VehicleRepository repository,
                     @ModelAttribute("x") Integer x) {
            received = new Object[] {id, model, redirectAttributes, repository, x};
        }
    }

    @Autowired
    VehicleRepository repository;

    /**
     * This is Spring's ConversionService type; the field name acts as qualifier among several
     * beans of that type.
     */
    @Autowired
    ConversionService mvcConversionService;

    @AfterEach
    void leaveRequest() {
        // Without this, the request bound by enterRequest would stay on the test thread and be
        // seen by the next test.
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * Binds a GET /vehicles mock request and a response to the current thread; a null query string
     * means no URL parameters.
     */
    static MockHttpServletRequest enterRequest(String queryString) {
        final var request = new MockHttpServletRequest("GET", "/vehicles");
        request.setQueryString(queryString);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request, new MockHttpServletResponse()));
        return request;
    }

    @Test
    void emptyRequiredFieldsAreRefusedWithTheirMessages() throws Exception {
        final long count = repository.countItems();
        // A name of a single space fails NotBlank and an empty seats value binds to null and fails
        // NotNull; the save then renders the edition view again instead of redirecting.
        final var result = mvc.perform(post("/vehicles/save").param("name", " ").param("seats", ""))
                .andExpect(view().name("views/VehicleEditionView"))
                .andExpect(model().attributeHasFieldErrorCode("editionModel", "name", "NotBlank"))
                .andExpect(model().attributeHasFieldErrorCode("editionModel", "seats", "NotNull")).andReturn();
        // The onEdit hook received the Spring model and put the errors next to the inputs.
        final var view = (VehicleEditionViewImpl) result.getModelAndView().getModel().get("this");
        assertThat(view.getSeatsBox().getErrorMessage()).isEqualTo("must not be null");
        assertThat(view.getNameError()).isEqualTo("must not be blank");
        // The count is unchanged, so the invalid vehicle was not stored.
        assertThat(repository.countItems()).isEqualTo(count);
    }

    @Test
    void hookWithTheMostParametersGetsStaticThenInjectedArguments() throws Exception {
        // The hook invocation runs inside a request, here one with no parameters.
        enterRequest(null);
        final var hooks = new Hooks();
        final var model = new ExtendedModelMap().addAttribute("x", 7);
        final var redirectAttributes = new RedirectAttributesModelMap();

        // Of the two overloads, the one with the most parameters is taken; invoke receives the
        // model, the redirect attributes, the target and then the static arguments.
        SpringMvcReflection.getInjectableMethod(Hooks.class, "onStart").invoke(model, redirectAttributes, hooks, "42");

        // Trace: "42" fills the first parameter, then the model, the redirect attributes, the
        // repository bean, and 7 from model attribute "x".
        assertThat(hooks.received).containsExactly("42", model, redirectAttributes, repository, 7);
        // A hook name with no method gives an invocation that returns null instead of throwing.
        assertThat((Object) SpringMvcReflection.getInjectableMethod(Hooks.class, "onStop").invoke(model, redirectAttributes, hooks))
                .isNull();
    }

    @Test
    void urlAndSessionParameterContexts() {
        final var request = enterRequest("page=2&q=a");
        final var urlContext = new UrlParameterContext();
        // "2" from the query string converts to the Integer 2, so the null default goes unused.
        assertThat(urlContext.getParameterValue("page", Integer.class, null)).isEqualTo(2);
        // Reading leaves the context unchanged; setting page to 3 marks it changed.
        assertThat(urlContext.hasParameterChanged()).isFalse();
        urlContext.setParameterValue("page", 3);
        assertThat(urlContext.hasParameterChanged()).isTrue();
        // Map.copyOf compares by content whatever map type is returned: page now holds ["3"] and q
        // keeps ["a"].
        assertThat(Map.copyOf(urlContext.toParameterMap())).isEqualTo(Map.of("page", List.of("3"), "q", List.of("a")));

        final var sessionContext = new SessionParameterContext();
        // An absent attribute gives the default, here 0.
        assertThat(sessionContext.getParameterValue("x", Integer.class, 0)).isZero();
        sessionContext.setParameterValue("x", 1);
        // The value is stored as an attribute of the bound request's session.
        assertThat(request.getSession().getAttribute("x")).isEqualTo(1);
        assertThat(sessionContext.getParameterValue("x", Integer.class, 0)).isEqualTo(1);
    }

    @Test
    void idsConvertToTheEntitiesOfTheirDataProvider() {
        // "2" is the id of the repository's vehicle named "Van"; an empty id gives null instead of
        // failing.
        assertThat(mvcConversionService.convert("2", Vehicle.class)).extracting(Vehicle::getName).isEqualTo("Van");
        assertThat(mvcConversionService.convert("", Vehicle.class)).isNull();
    }

    @Test
    void redirectStripsTheContextPathOnlyAtAPathBoundary() {
        final var servletContext = new MockServletContext();
        servletContext.setContextPath("/app");
        // Only redirectToRoute is called, so a bus with a listener that does nothing is enough.
        final var controller = new DispatchController(new DispatchEventBus(event -> { }));
        controller.setServletContext(servletContext);
        // "/app/vehicles" starts with the context path "/app" followed by "/", so the prefix is
        // removed.
        assertThat(controller.redirectToRoute("/app/vehicles")).isEqualTo("redirect:/vehicles");
        // "/application/x" also starts with "/app" but goes on with "l", so it is kept whole.
        assertThat(controller.redirectToRoute("/application/x")).isEqualTo("redirect:/application/x");
    }
}
