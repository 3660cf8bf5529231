package fr.valnoren.boot.enterprise.dms.manifest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import fr.valnoren.boot.enterprise.dms.DocumentArchive;
import fr.valnoren.boot.enterprise.dms.DocumentInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * <p>
 * JSON based Document Archive Manifest.
 * </p>
 * 
 * @see DocumentArchive.Manifest
 */
@Getter
@ToString
@EqualsAndHashCode
public class JsonManifest implements DocumentArchive.Manifest {
	/**
	 * Every instance built by these constructors reports version "1.0", because the field is final
	 * and set inline.
	 */
	@NonNull
	private final String version = "1.0";

	@JsonDeserialize(using = JsonMapDeserializer.class)
	@NonNull
	private final Map<String, @NonNull Object> properties;

	@NonNull
	private final List<JsonDocument> documents;

	@Override
	@JsonIgnore
	public Map<String, Object> getPropertyMap() {
		return properties;
	}

	@Override
	@JsonIgnore
	public List<DocumentInfo> getDocumentInfos() {
		// Converts the stored documents on each call and returns a new read-only list, so callers
		// cannot change the manifest through it.
		return Collections.unmodifiableList(getDocuments().stream().map(JsonDocument::toDocumentInfo).collect(Collectors.toList()));
	}

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * 
	 * @param propertyMap the set of properties information.
	 * @param documentInfos the set of document information.
	 */
	public JsonManifest(@NonNull Map<String, @NonNull Object> propertyMap, @NonNull Collection<@NonNull DocumentInfo> documentInfos) {
		properties = propertyMap;
		// The document list is a converted copy wrapped read-only, but the property map is kept as
		// given, so later changes by the caller show through.
		documents = Collections.unmodifiableList(documentInfos.stream().map(JsonDocument::new).collect(Collectors.toList()));
	}

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * 
	 * @param documentInfos the set of document information.
	 */
	public JsonManifest(@NonNull Collection<@NonNull DocumentInfo> documentInfos) {
		this(Collections.emptyMap(), documentInfos);
	}

	/**
	 * <p>
	 * Constructor : empty Manifest.
	 * </p>
	 */
	public JsonManifest() {
		this(Collections.emptyMap(), Collections.<DocumentInfo>emptyList());
	}

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * 
	 * @param properties the set of properties.
	 * @param documents the set of document information.
	 */
	public JsonManifest(@NonNull final Map<String, Object> properties, @NonNull final List<JsonDocument> documents) {
		this.properties = properties;
		// Both arguments are stored as given, without copying or wrapping, unlike the DocumentInfo
		// constructor.
		this.documents = documents;
	}
}
