/*
 * Turns any object into HTTP request bodies by reading its no-argument getters through reflection.
 * toMap builds a field-to-value map that skips null values and can keep only chosen fields. The
 * form-data and multipart methods are built on that map, so they filter fields the same way. For
 * multipart bodies, each MultipartFile value is sent as a file part with its bytes, content type
 * and original file name.
 */
package fr.valnoren.boot.spring.web;

import fr.valnoren.boot.Strings;
import fr.valnoren.boot.functional.Pair;
import fr.valnoren.boot.functional.Result;
import fr.valnoren.boot.functional.UnsafeFunction;
import fr.valnoren.boot.reflection.DynamicReflector;
import fr.valnoren.boot.util.MultiValueMap;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.springframework.http.HttpEntity;
import org.springframework.http.MediaType;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.web.multipart.MultipartFile;

public final class BodyConverters {

	/**
	 * Keeps zero-parameter methods not declared on Object whose names start with get or is. The
	 * key is the name without that prefix, passed through Strings.uncapitalize, so getName gives
	 * the key name. A null fieldIds keeps every getter. Result::get brings up any failure from
	 * invoking a getter. When two getters give the same key, such as getX and isX, the first value
	 * collected wins.
	 */
	public static Map<String, Object> toMap(@NonNull final Object obj, final Set<String> fieldIds) {
		final Predicate<String> predicate = fieldIds != null ? fieldIds::contains : fId -> true;
		return DynamicReflector.methods(obj.getClass(), false, false)

				// Filter getters.
				.filter(method -> method.getParameterCount() == 0 && !method.getDeclaringClass().equals(Object.class)
						&& (method.getName().startsWith("get") || method.getName().startsWith("is")))

				// Map fieldId to java.lang.reflect.Method.
				.map(method -> new Pair<>(Strings.uncapitalize(method.getName().substring(method.getName().startsWith("get") ? "get".length() : "is".length())), method))
				.filter(fieldIdMethod -> predicate.test(fieldIdMethod.getFirstValue()))
				.map(UnsafeFunction.toFunction(fieldIdValue -> new Pair<>(fieldIdValue.getFirstValue(), fieldIdValue.getSecondValue().invoke(obj))))

				.map(Result::get)

				// Filter null values.
				.filter(fieldNameValue -> fieldNameValue.getSecondValue() != null)

				.collect(Collectors.toMap(Pair::getFirstValue, Pair::getSecondValue, (e1, e2) -> e1));
	}

	public static Map<String, Object> toMap(@NonNull final Object obj) {
		return toMap(obj, null);
	}

	public static MultiValueMap<String, Object> toFormData(@NonNull final Object obj, final Set<String> fieldIds) {
		return MultiValueMap.fromSingleValuedMap(toMap(obj, fieldIds));
	}

	public static MultiValueMap<String, Object> toFormData(@NonNull final Object obj) {
		return MultiValueMap.fromSingleValuedMap(toMap(obj));
	}

	/**
	 * Each map entry becomes one part of a Spring MultipartBodyBuilder. The built map is then
	 * wrapped as this library's MultiValueMap.
	 */
	public static MultiValueMap<String, HttpEntity<?>> toMultipartData(@NonNull final Object obj, final Set<String> fieldIds) {
		final MultipartBodyBuilder bodyBuilder = new MultipartBodyBuilder();
		toMap(obj, fieldIds).entrySet().forEach(e -> {
			if (e.getValue() instanceof MultipartFile) {
				final MultipartFile multipartFile = (MultipartFile) e.getValue();
				final String contentType = multipartFile.getContentType();
				try {
					// Only the first media type parsed from the file's content type is used. A
					// null content type passes null, so the part gets no explicit type.
					bodyBuilder.part(e.getKey(),
							multipartFile.getBytes(),
							contentType != null
									? MediaType.parseMediaTypes(multipartFile.getContentType()).get(0)
									: null)
							.filename(multipartFile.getOriginalFilename());
				} catch (IOException ex) {
					// Reading the bytes happens inside a forEach lambda, which cannot throw
					// checked exceptions, so the IOException is wrapped in an unchecked one.
					throw new IllegalStateException(ex);
				}
			} else {
				// Any value that is not a MultipartFile is added as a plain part, and the builder
				// chooses its content type.
				bodyBuilder.part(e.getKey(), e.getValue());
			}
		});
		return MultiValueMap.fromMap(bodyBuilder.build());
	}

	public static MultiValueMap<String, HttpEntity<?>> toMultipartData(@NonNull final Object obj) {
		return toMultipartData(obj, null);
	}

	private BodyConverters() {
	}

}
