/*
 * Handles form post-backs sent by POST to any path of the controller. postBackRoute turns the
 * "__event" JSON into a PostBackEvent and attaches the bound model object. It records the
 * post-back state in BindingContext, posts the event on the event bus, then hands the request to
 * changeRouteMethod as a GET. dispatchEvent dispatches such an event and redirects when URL
 * parameters changed. isPostBack and getPostBackBoundObject read the state that postBackRoute
 * stored.
 */
package fr.valnoren.boot.mvc.controller.support;

import fr.valnoren.boot.mvc.Controller;
import fr.valnoren.boot.mvc.Model;
import fr.valnoren.boot.mvc.View;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.ui.command.RouteCommand;
import fr.valnoren.boot.ui.event.DispatchableEvent;
import fr.valnoren.boot.ui.event.PostBackEvent;
import fr.valnoren.boot.ui.form.binding.BindingContext;
import fr.valnoren.boot.web.WebContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.HttpMethod;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.servlet.FlashMap;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.servlet.support.RequestContextUtils;

public interface PostBackSupport<M extends Model> extends Controller {

	/**
	 * Returns true only for a PostBackEvent, even when a redirect was sent; any other event is
	 * left undispatched and false is returned.
	 */
	static boolean dispatchEvent(DispatchableEvent event, org.springframework.ui.Model springModel, View view) {
		if (event instanceof PostBackEvent) {
			PostBackEvent postBackEvent = (PostBackEvent) event;
			springModel.addAttribute("__boundObject", postBackEvent.getBoundObject());
			postBackEvent.dispatch();

			// Redirect if some URL parameters have been changed.
			if (view.getUrlParameterContext().hasParameterChanged()) {
				WebContext webContext = WebContext.get();
				WebContext.Request request = webContext.getRequest();
				// The flash map survives the redirect, so the bound object is still available as
				// "__boundObject" on the next request.
				FlashMap flashAttributes = RequestContextUtils.getOutputFlashMap((HttpServletRequest) request.unwrap());
				flashAttributes.put("__boundObject", postBackEvent.getBoundObject());
				try {
					// The redirect points at the current URI with the view's updated parameter
					// map.
					String redirectLink = new RouteCommand(request.getURI(), false).toLink(view.getUrlParameterContext().toParameterMap());
					((HttpServletResponse) webContext.getResponse().unwrap()).sendRedirect(redirectLink);
				} catch (IOException ex) {
					// Wrapped because this static method declares no checked exceptions.
					throw new IllegalStateException(ex);
				}
			}

			return true;
		}
		return false;
	}

	default boolean isPostBack() {
		return BindingContext.getInstance().isPostBack();
	}

	@SuppressWarnings("unchecked")
	default M getPostBackBoundObject() {
		// The unchecked cast returns whatever postBackRoute stored; a different type fails only at
		// the caller.
		return (M) BindingContext.getInstance().getBoundObject();
	}

	/**
	 * "**" matches every POST path of the controller, so more specific mappings such as "/import"
	 * take precedence under Spring's matching.
	 */
	@PostMapping("**")
	default void postBackRoute(
			@ModelAttribute("__boundObject") M boundObject,
			BindingResult bindingResult,
			@ModelAttribute("__event") String jsonEvent,
			org.springframework.ui.Model springModel,
			RedirectAttributes redirectAttributes,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JsonSerializer jsonSerializer = new JsonSerializer();
		PostBackEvent event = jsonSerializer.fromString(jsonEvent, PostBackEvent.class);
		event.setBoundObject(boundObject);
		BindingContext bindingContext = BindingContext.getInstance();
		// Both values are set before postEvent so that handlers already see isPostBack() true and
		// the bound object.
		bindingContext.setPostBack(true);
		bindingContext.setBoundObject(boundObject);
		getEventBus().postEvent(event, request);
		changeRouteMethod(request, response, HttpMethod.GET);
	}
}
