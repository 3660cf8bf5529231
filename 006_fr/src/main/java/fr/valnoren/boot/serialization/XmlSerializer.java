/*
 * Converts objects to and from XML through a Jackson XmlMapper set up by
 * JacksonSerializer.configure, optionally indenting output and writing an XML declaration. Reading
 * and writing use caller-supplied readers and writers, which configure leaves open.
 */
package fr.valnoren.boot.serialization;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;

import fr.valnoren.boot.serialization.jackson.JacksonSerializer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import lombok.Getter;
import lombok.NonNull;

/**
 * A {@link TextualSerializer} implementation which serializes objects to XML using a {@link XmlMapper}.
 */
@Getter
public class XmlSerializer implements TextualSerializer, JacksonSerializer {

  @Override
  public Charset getCharset() {
    // UTF-8 is returned whatever the constructor arguments.
    return StandardCharsets.UTF_8;
  }

  private final ObjectWriter.ValueInclusion valueInclusion;

  private final ObjectMapper objectMapper;

  public XmlSerializer() {
    // Compact output, with the XML declaration and DEFAULT inclusion.
    this(false, true, ObjectWriter.ValueInclusion.DEFAULT);
  }

  public XmlSerializer(boolean prettyPrint, boolean includeDeclaration, ObjectWriter.ValueInclusion valueInclusion) {
    this.valueInclusion = valueInclusion;
    // DEFAULT matches no case in configure, so the inclusion set by the registered
    // ObjectMapperConfigurer stays.
    objectMapper = JacksonSerializer.configure(new XmlMapper(), valueInclusion);
    if (prettyPrint) {
      objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
    }
    // The cast relies on configure returning an XmlMapper.
    if (includeDeclaration) {
      ((XmlMapper) objectMapper).enable(ToXmlGenerator.Feature.WRITE_XML_DECLARATION);
    }
  }

  @Override
  public Object readObject(@NonNull Reader reader, @NonNull Type type) throws IOException {
    try {
      // constructType lets parameterized target types deserialize with their type arguments.
      return objectMapper.readValue(reader, objectMapper.constructType(type));
    } catch (IOException | RuntimeException ex) {
      // Only other checked exceptions are wrapped, keeping just the message.
      throw ex;
    } catch (Exception ex) {
      throw new IOException(ex.getMessage());
    }
  }

  @Override
  public void writeObject(@NonNull Writer writer, Object object) throws IOException {
    try {
      objectMapper.writeValue(writer, object);
    } catch (IOException | RuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new IOException(ex.getMessage());
    }
  }
}
