/*
 * Tracks long-running operations across HTTP requests. Invocation objects are kept in a map keyed
 * by their id, and the map lives in a session-scoped parameter context. Building a Result
 * registers its Invocation with the manager, and the Result, which carries only the id, is what
 * the client receives. Later requests send that id as the invocationId parameter, and
 * InvocationManager.withInvocation looks it up and reattaches the transient manager. RemoteInvoker
 * is the calling side: it keeps the session id from the response cookie and the invocation id from
 * any returned Result, and sends both back on the next requests.
 */
package fr.valnoren.boot.spring.web.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.configuration.InMemoryParameterContext;
import fr.valnoren.boot.configuration.ParameterContext;
import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.functional.UnsafeFunction;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.spring.web.http.HttpSession;
import fr.valnoren.boot.web.WebContext;
import fr.valnoren.boot.web.rest.RestWebClient;

import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseCookie;
import org.springframework.http.client.reactive.ClientHttpRequest;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.BodyInserter;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.UriBuilder;

import reactor.core.publisher.Mono;

public final class AsyncOperation {

	// @formatter:off
	@Data @NoArgsConstructor(force = true)
	// @formatter:on
	public static class Result {

		private final String invocationId;

		/**
		 * Creating a Result registers the invocation as a side effect. The forced no-argument
		 * constructor leaves invocationId null, for deserialization.
		 */
		public Result(@NonNull Invocation invocation) {
			this.invocationId = invocation.getId();
			invocation.register();
		}
	}

	// @formatter:off
	@FieldDefaults(level = AccessLevel.PRIVATE)
	public static class InvocationManager implements Identifiable {
		// @formatter:on
		@Getter
		final String id;

		/**
		 * Comes from the sessionParameterContext component. The invocation map is stored in it
		 * under this manager's id.
		 */
		final ParameterContext<Object> parameterContext;

		public InvocationManager() {
			this("__invocationManager");
		}

		public InvocationManager(@NonNull String id) {
			this.id = id;
			parameterContext = Component.get("sessionParameterContext", ParameterContext.class);
		}

		public <T, E extends Exception> T withInvocation(UnsafeFunction<Invocation, T, E> operation, boolean save) throws E {
			final HttpServletRequest request = Component.get(WebContext.class).getRequest();
			final String invocationId = request.getParameter("invocationId");
			return withInvocation(invocationId, operation, save);
		}

		/**
		 * A missing id throws IllegalStateException. The save flag decides whether the map is
		 * written back after the operation runs.
		 */
		public <T, E extends Exception> T withInvocation(@NonNull String id, @NonNull UnsafeFunction<Invocation, T, E> operation, boolean save) throws E {
			return withInvocationMap(invocationMap -> {
				final Invocation invocation = invocationMap.get(id);
				if (invocation == null) {
					throw new IllegalStateException("No matching invocation found.");
				}
				// The manager and registered fields are transient, so they are lost when the
				// invocation is serialized with the session. They must be restored before the
				// operation can call register or unregister.
				invocation.setManager(this);
				invocation.setRegistered(true);
				return operation.apply(invocation);
			},
					save);
		}

		void addInvocation(@NonNull final Invocation invocation) {
			withInvocationMap(invocationMap -> invocationMap.put(invocation.getId(), invocation), true);
		}

		boolean removeInvocation(@NonNull final String invocationId) {
			return withInvocationMap(invocationMap -> invocationMap.remove(invocationId) != null, true);
		}

		/**
		 * Locks on this manager and also through HttpSession.synchronize. The first access creates
		 * an empty map and forces it to be stored even when save is false. The map is stored after
		 * the operation, so any changes the operation made are kept.
		 */
		protected synchronized <T, E extends Exception> T withInvocationMap(UnsafeFunction<Map<String, Invocation>, T, E> operation, boolean save) throws E {
			return HttpSession.synchronize(() -> {
				boolean persist = save;
				Map<String, Invocation> invocationMap = (Map<String, Invocation>) parameterContext.getParameterValue(id);
				if (invocationMap == null) {
					invocationMap = new HashMap<>();
					persist = true;
				}
				final T result = operation.apply(invocationMap);
				if (persist) {
					parameterContext.setParameterValue(id, invocationMap);
				}
				return result;
			});
		}
	}

	// @formatter:off
	@Data @RequiredArgsConstructor @FieldDefaults(level = AccessLevel.PRIVATE)
	public static class Invocation implements Identifiable, Serializable {
		// @formatter:on
		private static final long serialVersionUID = -8982043266273291372L;

		/**
		 * Must match the request parameter name read in InvocationManager.withInvocation.
		 */
		public static final String ID_PARAMETER_NAME = "invocationId";

		// @formatter:off
		@NonNull @Getter
		// @formatter:on
		private final String id;
		// @formatter:off
        @NonNull @Getter @JsonIgnore
        // @formatter:on
		private transient InvocationManager manager;
		// @formatter:off
        @Getter @JsonIgnore
        // @formatter:on
		private transient boolean registered;

		/**
		 * Gives each new invocation a random UUID string as its id.
		 */
		public Invocation(@NonNull InvocationManager manager) {
			this(UUID.randomUUID().toString(), manager);
		}

		/**
		 * Returns false and does nothing if there is no manager or the invocation is already
		 * registered, so a second call does not add it twice.
		 */
		public boolean register() {
			if (manager != null && !registered) {
				manager.addInvocation(this);
				registered = true;
				return true;
			}
			return false;
		}

		/**
		 * Mirrors register: the invocation is removed from the session map only while it is marked
		 * as registered.
		 */
		public boolean unregister() {
			if (manager != null && registered) {
				manager.removeInvocation(id);
				registered = false;
				return true;
			}
			return false;
		}

		@JsonIgnore
		void setManager(@NonNull final InvocationManager manager) {
			this.manager = manager;
		}

		@JsonIgnore
		void setRegistered(final boolean registered) {
			this.registered = registered;
		}
	}

	public static class RemoteInvoker<E extends Exception> extends ReactiveRestWebClient<E> {

		/**
		 * A private in-memory store that keeps the session id and invocation id between calls on
		 * this invoker.
		 */
		private final ParameterContext<String> parameterContext;
		private final String sessionIdParameterName;
		private final String invocationIdParameterName;

		protected String getSessionId() {
			return parameterContext.getParameterValue(sessionIdParameterName);
		}

		protected void setSessionId(String sessionId) {
			parameterContext.setParameterValue(sessionIdParameterName, sessionId);
		}

		protected String getInvocationId() {
			return parameterContext.getParameterValue(invocationIdParameterName);
		}

		protected void setInvocationId(String invocationId) {
			parameterContext.setParameterValue(invocationIdParameterName, invocationId);
		}

		public RemoteInvoker(URL serviceUrl, RestWebClient.ErrorMapper<E> errorMapper, @NonNull String id) {
			super(serviceUrl, errorMapper, null);
			parameterContext = new InMemoryParameterContext<>();
			// The parameter names come from id. For example, id billing gives __billing_sessionId
			// and __billing_invocationId.
			sessionIdParameterName = "__" + id + "_sessionId";
			invocationIdParameterName = "__" + id + "_invocationId";
		}

		@Override
		protected WebClient.RequestBodySpec createRequest(HttpMethod method, MediaType acceptContentType, Function<UriBuilder, URI> uriBuilder, MultiValueMap<String, String> queryParameterMap, MediaType bodyContentType,
				BodyInserter<?, ? super ClientHttpRequest> bodyInserter) {

			// When a web request is being handled, the caller's current session id replaces the
			// stored one before every remote call.
			if (Component.exists(WebContext.class)) {
				setSessionId(HttpSession.getId());
			}

			return super.createRequest(method, acceptContentType,
					builder -> {
						// Adds the last known invocation id as a query parameter, then lets the
						// caller's URI builder finish the URI.
						String invocationId = getInvocationId();
						if (invocationId != null) {
							builder.queryParam(Invocation.ID_PARAMETER_NAME, getInvocationId());
						}
						return uriBuilder.apply(builder);
					},
					queryParameterMap,
					bodyContentType,
					bodyInserter)
							.cookie(HttpSession.getCookieName(),
									getSessionId());
		}

		/**
		 * Pairs the extracted body with the session cookie value from the same response, so both
		 * are read from one exchange. A null pair means there was no body, and null is returned.
		 */
		@Override
		protected <T> T executeMonoRequest(@NonNull WebClient.RequestBodySpec request, @NonNull BodyExtractor<Mono<T>> bodyExtractor) throws E {
			final String sessionCookieName = HttpSession.getCookieName();
			final Pair<T, String> pair = super.executeMonoRequest(request,
					clientResponse -> bodyExtractor.extract(clientResponse)
							.flatMap(value -> {
								final ResponseCookie sessionCookie = clientResponse.cookies().getFirst(sessionCookieName);
								final String sessionId = sessionCookie != null ? sessionCookie.getValue() : null;
								return Mono.just(new Pair<>(value, sessionId));
							}));
			if (pair == null) {
				return null;
			}
			final T result = pair.getFirstValue();
			final String sessionId = pair.getSecondValue();
			// A session id sent by the server is stored. When a web request is being handled, the
			// session cookie is also added to the outgoing response.
			if (sessionId != null) {
				setSessionId(sessionId);
				if (Component.exists(WebContext.class)) {
					Component.get(WebContext.class).getResponse().addCookie(HttpSession.getCookie());
				}
			}

			// A returned Result records its invocation id, so the following requests refer to the
			// same remote operation.
			if (result instanceof Result) {
				setInvocationId(((Result) result).getInvocationId());
			}

			return result;
		}
	}

	private AsyncOperation() {
	}

}
