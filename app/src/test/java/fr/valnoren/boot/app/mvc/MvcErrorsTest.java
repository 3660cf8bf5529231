/*
 * Checks, under the prod profile, the two ways the program reports a failure: an HTML error page
 * for a missing page, and a JSON error body for a REST call that throws.
 */
package fr.valnoren.boot.app.mvc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import jakarta.servlet.RequestDispatcher;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.ActiveProfiles;

/**
 * The error page of the prod profile and the JSON errors of the REST controllers.
 */
@ActiveProfiles("prod")
class MvcErrorsTest extends MvcTestSupport {

    @Test
    void errorPageAndRestError() throws Exception {
        // The servlet container forwards a missing page to /error with these attributes; MockMvc does not, so they are set here.
        final var page = mvc.perform(get("/error").requestAttr(RequestDispatcher.ERROR_STATUS_CODE, 404)
                .requestAttr(RequestDispatcher.ERROR_REQUEST_URI, "/nope")).andExpect(view().name("views/ErrorView")).andReturn();
        // The page object sits in the model under "this"; status 404 gives the id "HTTP 404", a
        // fixed message and the image http-404.png.
        final var errorView = (ErrorViewImpl) page.getModelAndView().getModel().get("this");
        assertThat(errorView.getErrorId()).isEqualTo("HTTP 404");
        assertThat(errorView.getErrorMessage()).isEqualTo("This page does not exist.");
        assertThat(page.getResponse().getContentAsString()).contains("src=\"/images/errors/http-404.png\"");

        // No operation result has the id "nope", so the call fails with the message an empty
        // Optional throws with and answers 500, naming the request path as source and the
        // exception's simple name as '@type'.
        mvc.perform(get("/service/rest/operation-history/get-operation-result").param("id", "nope")).andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.source").value("/service/rest/operation-history/get-operation-result"))
                .andExpect(jsonPath("$.message").value("No value present"))
                .andExpect(jsonPath("$.properties['@type']").value("NoSuchElementException"));
        // "find wher x" cannot be converted to the query argument's type; that conversion failure
        // answers 400, not 500.
        mvc.perform(get("/service/rest/operation-history/execute-query").param("query", "find wher x")).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.properties['@type']").value("MethodArgumentTypeMismatchException"));
    }
}
