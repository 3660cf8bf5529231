/*
 * Drives the app module's pages end to end through MockMvc: a conversion, the home page hook,
 * saving, editing and deleting a vehicle, a component post-back, and CSV export and import. Each
 * test checks its effects by reading or seeding the context's VehicleRepository bean directly.
 * Records saved by one test stay in that bean for the others, so each test uses its own uid (m3,
 * m4, m5). MockMvc and the per-test reset of component lookups come from MvcTestSupport.
 */
package fr.valnoren.boot.app.mvc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import fr.valnoren.boot.convert.ConversionService;
import fr.valnoren.boot.mvc.event.CommandExecutionEvent;
import fr.valnoren.boot.tasking.ExecutionStatus;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The MVC jobs of the program (module app), through MockMvc.
 */
class MvcJobsTest extends MvcTestSupport {

    @Autowired
    VehicleRepository repository;

    /**
     * This is the program's own ConversionService type, not Spring's; should several beans of it
     * match, Spring uses the field name as qualifier.
     */
    @Autowired
    ConversionService mvcConversionServiceOverride;

    @Test
    void convertersAndUrlParameterContext() throws Exception {
        // An ISO date string converts to the LocalDate of 2 January 2024.
        assertThat(mvcConversionServiceOverride.convert("2024-01-02", LocalDate.class)).isEqualTo(LocalDate.of(2024, 1, 2));
        // The list link after a deletion carries the URL parameters of the request (UrlParameterContext).
        mvc.perform(get("/vehicles/delete?uid=none&page=2"))
                .andExpect(redirectedUrl("/vehicles?uid=none&page=2"));
    }

    @Test
    void pageControllerRunsItsHookThenRendersItsView() throws Exception {
        // The home page's hook runs before rendering, so the page object in the model under "this"
        // already holds the count.
        final var result = mvc.perform(get("/")).andExpect(view().name("views/HomeView")).andReturn();
        // The count must equal the repository's at this moment, which includes vehicles left by
        // other tests.
        assertThat(((HomeView) result.getModelAndView().getModel().get("this")).getVehicleCount()).isEqualTo(repository.countItems());
        assertThat(result.getResponse().getContentAsString()).contains("vehicles are recorded.", "href=\"/vehicles\"");
        // Static files are still served next to the dispatched routes.
        mvc.perform(get("/styles/bootstrap.min.css")).andExpect(status().isOk());
    }

    @Test
    void saveThenDelete() throws Exception {
        // The form fields bind by name; "40" becomes the integer seat count checked below.
        final var saved = mvc.perform(post("/vehicles/save").param("uid", "m3").param("name", "Bus").param("seats", "40"))
                .andExpect(redirectedUrl("/vehicles")).andReturn();
        // The command's outcome rides in the flash map under "__eventBus", so it survives the
        // redirect to the list.
        final var event = (CommandExecutionEvent) saved.getFlashMap().get("__eventBus");
        assertThat(event.getResult().getStatus()).isEqualTo(ExecutionStatus.SUCCESS);
        assertThat(repository.findItem("m3")).get().extracting(Vehicle::getSeats).isEqualTo(40);

        mvc.perform(get("/vehicles/edit").param("uid", "m3")).andExpect(view().name("views/VehicleEditionView"));
        // Deletion answers with a redirect (302), after which the record is gone.
        mvc.perform(get("/vehicles/delete").param("uid", "m3")).andExpect(status().isFound());
        assertThat(repository.findItem("m3")).isEmpty();
    }

    @Test
    void postBackReachesTheHandlerOfTheClickedComponent() throws Exception {
        // The vehicle is seeded as electric, so the post-back below turning "electric" to false
        // changes what the page shows.
        repository.saveItem(new Vehicle("m4", "Tram", 80, true, 100));
        // The "__event" parameter is a JSON event whose "@type" picks the event class and whose
        // componentId names the clicked component; a post-back forwards instead of rendering.
        final var result = mvc.perform(post("/vehicles/edit").param("uid", "m4").param("name", "Tram").param("seats", "80")
                        .param("__event", "{\"@type\":\"ValueChangeEvent\",\"componentId\":\"electric\",\"boundFieldPath\":\"electric\",\"value\":false}"))
                .andExpect(forwardedUrl("/vehicles/edit")).andReturn();
        // The post-back is forwarded as a GET; MockMvc stops at the forward, so the GET is run on the same request.
        final var page = mvc.perform(get("/vehicles/edit").param("uid", "m4")
                        .requestAttr("__eventBus", result.getRequest().getAttribute("__eventBus")))
                .andExpect(view().name("views/VehicleEditionView")).andReturn();
        // The hidden block appears only if the handler applied the value false before the page was
        // rendered.
        assertThat(page.getResponse().getContentAsString()).contains("<div class=\"mb-3\" hidden=\"hidden\">");
    }

    @Test
    void exportThenImportCsv() throws Exception {
        // The export is sent as a CSV attachment named export.csv.
        final var export = mvc.perform(get("/vehicles/export").param("source", "c_1"))
                .andExpect(header().string("Content-Disposition", "attachment; filename=\"export.csv\""))
                .andExpect(content().contentType("text/csv")).andReturn();
        // The header's column order is reused as-is by the import below.
        assertThat(export.getResponse().getContentAsString()).startsWith("electric,name,range,seats,uid");

        // One row: electric true, name Scooter, range 40, seats 1, uid m5.
        final var csv = "electric,name,range,seats,uid\ntrue,Scooter,40,1,m5\n".getBytes(StandardCharsets.UTF_8);
        // The file part's name is the binding path of the page's upload field; a successful import
        // forwards to the list.
        mvc.perform(multipart("/vehicles/import").file(new MockMultipartFile("unboundFieldMap['dataFile']", "v.csv", "text/csv", csv))
                .param("source", "c_2")).andExpect(forwardedUrl("/vehicles"));
        // Range 40 read back shows the CSV columns were matched by header name.
        assertThat(repository.findItem("m5")).get().extracting(Vehicle::getRange).isEqualTo(40);
        // The same CSV bytes declared as JSON still end in the forward to the list rather than an
        // error response.
        mvc.perform(multipart("/vehicles/import").file(new MockMultipartFile("unboundFieldMap['dataFile']", "v.json", "application/json", csv))
                .param("source", "c_2")).andExpect(forwardedUrl("/vehicles"));
    }
}
