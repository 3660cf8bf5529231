package fr.valnoren.boot.enterprise.dms.manifest;

import fr.valnoren.boot.enterprise.dms.DocumentInfo;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * <p>
 * JSON form of a document entry in a {@link JsonManifest}.
 * </p>
 */
@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class JsonDocument {
	private String id;

	private String fileName;

	public JsonDocument(@NonNull DocumentInfo documentInfo) {
		id = documentInfo.getId();
		fileName = documentInfo.getFileName();
	}

	public DocumentInfo toDocumentInfo() {
		return new DocumentInfo(id, fileName);
	}
}
