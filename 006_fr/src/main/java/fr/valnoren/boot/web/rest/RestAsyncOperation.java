/*
 * Supports REST operations that span several requests by tracking invocations per user session. An
 * Invocation gets an id and registers itself with an InvocationManager. The manager keeps a map
 * from id to Invocation in a session parameter context and changes it under its own lock. A
 * service returns a Result carrying the invocation id, and building that Result registers the
 * invocation. On the calling side RemoteInvoker wraps a RestWebClient, remembers the returned
 * invocation id and the session cookie, and sends both on later calls so the remote side can find
 * the same invocation again.
 */
package fr.valnoren.boot.web.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.configuration.InMemoryParameterContext;
import fr.valnoren.boot.configuration.ParameterContext;
import fr.valnoren.boot.functional.UnsafeFunction;
import fr.valnoren.boot.identity.Identifiable;
import fr.valnoren.boot.reflection.ParameterizedTypeReference;
import fr.valnoren.boot.util.Lists;
import fr.valnoren.boot.util.MultiValueLinkedHashMap;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.WebContext;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpCookies;
import fr.valnoren.boot.web.http.HttpMethod;

import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class RestAsyncOperation {
    /**
     * Invocation identified by a string id. The manager link and the registration flag are
     * transient and hidden from JSON, so a copy restored from serialized form starts with a null
     * manager and registered false until withInvocation re-attaches them.
     */
    @Data
    @RequiredArgsConstructor
    public static class Invocation implements Identifiable, Serializable {
        private static final long serialVersionUID = -8982043266273291372L;
        public static final String ID_HEADER_NAME = "Service-Invocation-Id";
        public static final String ID_PARAMETER_NAME = "invocationId";

        @NonNull
        private final String id;

        @JsonIgnore
        @NonNull
        @Setter(value = AccessLevel.PACKAGE)
        private transient InvocationManager manager;

        @JsonIgnore
        @Setter(value = AccessLevel.PACKAGE)
        private transient boolean registered;

        /**
         * Creates an invocation with a fresh random UUID as its id; it stays unregistered until
         * register is called, for example by the Result constructor.
         */
        public Invocation(@NonNull InvocationManager manager) {
            this(UUID.randomUUID().toString(), manager);
        }

        /**
         * Adds this invocation to its manager's map once. Returns true only when that happened; it
         * returns false if there is no manager or the invocation is already registered, so a
         * second call does nothing.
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
         * Reverse of register: removes the entry by id and clears the flag. Returns false when
         * there is no manager or the invocation is not marked registered, even if the map still
         * holds it.
         */
        public boolean unregister() {
            if (manager != null && registered) {
                manager.removeInvocation(id);
                registered = false;
                return true;
            }

            return false;
        }
    }

    /**
     * Response payload that tells the caller which invocation to refer to on later requests;
     * RemoteInvoker.invokeResponse recognises it by type and stores its invocationId.
     */
    @Data
    @NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
    public static class Result {
        /**
         * Left null by the protected no-argument constructor, which lets instances be created
         * without an Invocation.
         */
        private final String invocationId;

        /**
         * Building a result registers the invocation as a side effect, so returning a Result from
         * a service is what makes the invocation findable on the next request.
         */
        public Result(@NonNull RestAsyncOperation.Invocation invocation) {
            this.invocationId = invocation.getId();
            invocation.register();
        }
    }

    /**
     * Keeps all invocations of one session under a single parameter named by this manager's id,
     * which defaults to "__invocationManager"; two managers with the same id share one map.
     */
    public static class InvocationManager implements Identifiable {
        private final String id;

        private final ParameterContext parameterContext;

        public InvocationManager(@NonNull String id) {
            this.id = id;
            // The parameter context is the component registered as "sessionParameterContext", so
            // the map lives per session and that component must exist when the manager is
            // constructed.
            parameterContext = Component.get("sessionParameterContext", ParameterContext.class);
        }

        public InvocationManager() {
            this("__invocationManager");
        }

        /**
         * Takes the invocation id from the "invocationId" parameter of the current web request.
         * When the parameter is missing the id is null, and the other overload's null check
         * rejects it.
         */
        public <T, E extends Exception> T withInvocation(UnsafeFunction<Invocation, T, E> operation, boolean save) throws E {
            WebContext.Request request = WebContext.get().getRequest();
            String invocationId = request.getParameter(Invocation.ID_PARAMETER_NAME);
            return withInvocation(invocationId, operation, save);
        }

        /**
         * Throws IllegalStateException when the session holds no invocation with this id. If the
         * operation changes the map, for example by unregistering, the caller must pass save as
         * true.
         */
        public <T, E extends Exception> T withInvocation(@NonNull String id, @NonNull UnsafeFunction<Invocation, T, E> operation, boolean save) throws E {
            return withInvocationMap(invocationMap -> {
                Invocation invocation = invocationMap.get(id);
                if (invocation == null) {
                    throw new IllegalStateException("No matching invocation found.");
                }
                // Re-attaches the transient fields, which are empty on copies restored from
                // serialized form, so register and unregister on the found invocation act on this
                // manager.
                invocation.setManager(this);
                invocation.setRegistered(true);

                return operation.apply(invocation);
            }, save);
        }

        @Override
        public String getId() {
            return id;
        }

        /**
         * <p>WARNING: The caller <b>must</b> set save to {@code true} if the map was modified.</p>
         */
        protected synchronized <T, E extends Exception> T withInvocationMap(UnsafeFunction<Map<String, Invocation>, T, E> operation, boolean save) throws E {
            // Synchronized on the manager, so concurrent calls on the same instance do not
            // interleave load, change and store. When no map exists yet, a new one is created and
            // saving is forced so that it gets stored. Example: the first addInvocation in a
            // session finds null, puts the entry into a new HashMap and stores it under the
            // manager id.
            boolean useSave = save;
            @SuppressWarnings("unchecked")
            Map<String, Invocation> invocationMap = (Map<String, Invocation>) parameterContext.getParameterValue(id);
            if (invocationMap == null) {
                invocationMap = new HashMap<>();
                useSave = true;
            }

            T result = operation.apply(invocationMap);
            if (useSave) {
                parameterContext.setParameterValue(id, invocationMap);
            }
            return result;
        }

        /**
         * Always saves because put changes the map; a second invocation with the same id replaces
         * the first.
         */
        void addInvocation(@NonNull Invocation invocation) {
            withInvocationMap(map -> map.put(invocation.getId(), invocation), true);
        }

        /**
         * Returns true only if an entry with that id was present; the map is saved even when
         * nothing was removed.
         */
        boolean removeInvocation(@NonNull String invocationId) {
            return withInvocationMap(map -> map.remove(invocationId) != null, true);
        }
    }

    /**
     * RestWebClient that forwards every call to a delegate from the RestWebClientFactory component
     * and keeps session and invocation state across calls. The last seen session id and invocation
     * id live in an in-memory context created per RemoteInvoker instance.
     */
    public static class RemoteInvoker<E extends Exception> implements RestWebClient<E> {
        private final RestWebClient<E> delegate;

        private final ParameterContext parameterContext;
        private final String sessionIdParameterName;
        private final String invocationIdParameterName;

        @Override
        public URL getServiceUrl() {
            return delegate.getServiceUrl();
        }

        @Override
        public RestError.Mapper<E> getErrorMapper() {
            return delegate.getErrorMapper();
        }

        @Override
        public int getConnectTimeout() {
            return delegate.getConnectTimeout();
        }

        @Override
        public void setConnectTimeout(int timeout) {
            delegate.setConnectTimeout(timeout);
        }

        @Override
        public int getReadTimeout() {
            return delegate.getReadTimeout();
        }

        @Override
        public void setReadTimeout(int timeout) {
            delegate.setReadTimeout(timeout);
        }

        protected String getSessionId() {
            return parameterContext.getParameterValue(sessionIdParameterName, String.class);
        }

        protected void setSessionId(String sessionId) {
            parameterContext.setParameterValue(sessionIdParameterName, sessionId);
        }

        protected String getInvocationId() {
            return parameterContext.getParameterValue(invocationIdParameterName, String.class);
        }

        protected void setInvocationId(String invocationId) {
            parameterContext.setParameterValue(invocationIdParameterName, invocationId);
        }

        /**
         * Parameter names are built from id: for example, id "orders" gives "__orders_sessionId"
         * and "__orders_invocationId".
         */
        public RemoteInvoker(URL serviceUrl, RestError.Mapper<E> errorMapper, @NonNull String id) {
            delegate = Component.get(RestWebClientFactory.class).create(serviceUrl, errorMapper);

            parameterContext = new InMemoryParameterContext();
            sessionIdParameterName = "__" + id + "_sessionId";
            invocationIdParameterName = "__" + id + "_invocationId";
        }

        @Override
        public <T> HttpClient.Response<T> invokeResponse(HttpMethod method, String route, MultiValueMap<String, String> queryParameterMap, MultiValueMap<String, String> headerMap, HttpClient.ContentWriter contentWriter, HttpClient.ContentReader<T> contentReader) throws E {
            // Works on new maps built from the caller's maps, so the added parameter and cookie
            // are not put into the argument objects; a null map starts out empty.
            MultiValueMap<String, String> mutableQueryParameterMap = queryParameterMap != null ? new MultiValueLinkedHashMap<>(queryParameterMap) : new MultiValueLinkedHashMap<>(1);
            // Once a Result has been received, every later call carries its invocation id as the
            // invocationId query parameter.
            String invocationId = getInvocationId();
            if (invocationId != null) {
                mutableQueryParameterMap.add(Invocation.ID_PARAMETER_NAME, invocationId);
            }
            MultiValueMap<String, String> mutableHeaderMap = headerMap != null ? new MultiValueLinkedHashMap<>(headerMap) : new MultiValueLinkedHashMap<>(1);
            // Inside a web request with an existing session, that session's id replaces the stored
            // one before the call; getSession(false) does not create a session.
            fr.valnoren.boot.functional.Result<WebContext, ?> resultWebContext = WebContext.tryGet();
            if (resultWebContext.isPresent()) {
                WebContext.Session session = resultWebContext.get().getSession(false);
                if (session != null) {
                    setSessionId(session.getId());
                }
            }
            String sessionId  = getSessionId();
            if (sessionId != null) {
                List<String> cookies = mutableHeaderMap.get("Cookie");
                // The session cookie goes first, ahead of any Cookie values the caller supplied.
                mutableHeaderMap.put("Cookie", Lists.addFirst(cookies != null ? cookies : Collections.emptyList(), HttpCookies.toString(HttpCookies.createSessionCookie(sessionId))));
            }
            HttpClient.Response<T> response = delegate.invokeResponse(method, route, mutableQueryParameterMap, mutableHeaderMap, contentWriter, contentReader);
            // A session cookie set by the remote service is remembered for later calls and, inside
            // a web request, passed on to the current response.
            Optional<HttpCookie> optionalSessionCookie = HttpCookies.findSessionCookie(response.getCookies());
            if (optionalSessionCookie.isPresent()) {
                setSessionId(optionalSessionCookie.get().getValue());
                if (resultWebContext.isPresent()) {
                    resultWebContext.get().getResponse().addCookie(optionalSessionCookie.get());
                }
            }
            T result = response.getContent();
            // Reading the content here lets the invoker pick up the invocation id from a Result
            // before it returns the response unchanged.
            if (result instanceof Result) {
                setInvocationId(((Result) result).getInvocationId());
            }

            return response;
        }

        @Override
        public <T> HttpClient.ContentReader<T> createObjectReader(Class<? extends T> returnType) {
            return delegate.createObjectReader(returnType);
        }

        @Override
        public <T> HttpClient.ContentReader<T> createObjectReader(ParameterizedTypeReference<? extends T> returnType) {
            return delegate.createObjectReader(returnType);
        }

        @Override
        public HttpClient.ContentWriter createFormDataWriter(MultiValueMap<String, String> formDataMap) {
            return delegate.createFormDataWriter(formDataMap);
        }

        @Override
        public HttpClient.ContentWriter createMultipartDataWriter(MultiValueMap<String, ?> multipartDataMap) {
            return delegate.createMultipartDataWriter(multipartDataMap);
        }

        @Override
        public HttpClient.ContentWriter createObjectWriter(Object obj) {
            return delegate.createObjectWriter(obj);
        }
    }
}
