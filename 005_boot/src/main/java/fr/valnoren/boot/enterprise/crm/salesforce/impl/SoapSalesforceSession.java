/*
 * Runs a SOQL query over SOAP and returns every matching record, fetching the result in batches.
 * executeQuery posts a query envelope that carries the session id, turns each "records" element of
 * the response into an entity, and reads the response's done flag and query locator. While more
 * batches remain, it posts queryMore envelopes with the locator and adds each batch's records to
 * one list. HTTP error responses become a Salesforce.Exception whose message comes from
 * SoapSalesforceService.parseError. I/O and parse failures become a Salesforce.Exception with a
 * fixed message. A session keeps only its final HTTP client, query URL and session id, set once in
 * the constructor.
 */
package fr.valnoren.boot.enterprise.crm.salesforce.impl;

import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.crm.salesforce.Salesforce;
import fr.valnoren.boot.serialization.JsonSerializer;
import fr.valnoren.boot.text.format.Xml;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpClientFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import lombok.NonNull;

/**
 * Runs SOQL queries through the SOAP partner query call, with the session id returned by the
 * login of SoapSalesforceService.
 */
public class SoapSalesforceSession implements Salesforce.Session {
    /**
     * Used for the charset header, the request body and the decoding of the response text.
     */
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    /**
     * Namespace of the "nil" attribute that marks a record field as having no value.
     */
    private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Only its object mapper is used, to convert each record's property map into the requested
     * type.
     */
    private static final JsonSerializer JSON_SERIALIZER = new JsonSerializer();

    private final HttpClient httpClient;

    private final URL queryUrl;

    private final String sessionId;

    public SoapSalesforceSession(@NonNull URL queryUrl, @NonNull String sessionId) {
        // Each session gets its own HTTP client from the component registry.
        httpClient = Component.get(HttpClientFactory.class).create();

        this.queryUrl = queryUrl;
        this.sessionId = sessionId;
    }

    /**
     * Escapes a value placed between single quotes in a SOQL query, so "O'Neil" gives "O\'Neil".
     */
    public static String escapeString(@NonNull String value) {
        // Backslashes are doubled first; if quotes were escaped first, the backslash added before
        // each quote would then be doubled as well.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public <T extends Salesforce.Entity> List<T> executeQuery(@NonNull String soql, @NonNull Class<T> type)
        throws Salesforce.Exception {
        try {
            List<T> entities = new ArrayList<>();
            // The first post uses SOAPAction "query", and every later post in the loop uses
            // "queryMore".
            String action = "query";
            String soapMessage = createQuerySoapMessage(soql);
            // Each pass posts one batch request; the loop ends when parseQueryLocator reports that
            // no batch remains.
            while (soapMessage != null) {
                String content = httpClient.post(
                    queryUrl.toString(),
                    null,
                    MultiValueMap.of("charset", CHARSET.name(), "SOAPAction", action),
                    HttpClient.ContentWriter.forText(soapMessage, CHARSET, "text/xml"),
                    HttpClient.ContentReader.forText(CHARSET));

                // Batches are appended in the order the server returns them.
                entities.addAll(parseRecords(content, type));
                String queryLocator = parseQueryLocator(content);
                action = "queryMore";
                soapMessage = queryLocator == null ? null : createQueryMoreSoapMessage(queryLocator);
            }
            return entities;
        }
        catch (HttpClient.ResponseException ex) {
            // The error response body is handed to SoapSalesforceService.parseError to build the
            // exception message.
            throw new Salesforce.Exception(SoapSalesforceService.parseError((String)ex.getResponse().getContent()));
        }
        catch (IOException ex) {
            // This also covers the parse failures that the two parsing helpers rethrow as
            // IOException.
            throw new Salesforce.Exception("Unable to execute query.", ex);
        }
    }

    private String createQuerySoapMessage(String soql) {
        // The session id and the query text are both passed through Xml.escapeString before being
        // placed as element text in the envelope.
        return String.format(
            "<env:Envelope"
                + " xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:urn=\"urn:partner.soap.sforce.com\">"
                + "<env:Header>"
                + "<urn:SessionHeader><urn:sessionId>%s</urn:sessionId></urn:SessionHeader>"
                + "</env:Header>"
                + "<env:Body>"
                + "<urn:query><urn:queryString>%s</urn:queryString></urn:query>"
                + "</env:Body>"
                + "</env:Envelope>",
            Xml.escapeString(sessionId),
            Xml.escapeString(soql));
    }

    private String createQueryMoreSoapMessage(String queryLocator) {
        // Same envelope as the query message, with the body asking for the batch that follows the
        // given locator.
        return String.format(
            "<env:Envelope"
                + " xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:urn=\"urn:partner.soap.sforce.com\">"
                + "<env:Header>"
                + "<urn:SessionHeader><urn:sessionId>%s</urn:sessionId></urn:SessionHeader>"
                + "</env:Header>"
                + "<env:Body>"
                + "<urn:queryMore><urn:queryLocator>%s</urn:queryLocator></urn:queryMore>"
                + "</env:Body>"
                + "</env:Envelope>",
            Xml.escapeString(sessionId),
            Xml.escapeString(queryLocator));
    }

    /**
     * Returns the locator of the next batch, or null when the response is the last batch.
     */
    private static String parseQueryLocator(String content) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed so that the wildcard-namespace lookups by local name
            // below find the prefixed elements.
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(content)))
                .getDocumentElement();
            // A missing "done" element is treated like "true", which ends the loop in
            // executeQuery.
            Node done = root.getElementsByTagNameNS("*", "done").item(0);
            if (done == null || "true".equals(done.getTextContent().trim())) {
                return null;
            }
            Node locator = root.getElementsByTagNameNS("*", "queryLocator").item(0);
            // An absent or empty locator also ends the loop, even when "done" is false.
            return locator == null || locator.getTextContent().isEmpty() ? null : locator.getTextContent();
        }
        catch (ParserConfigurationException | SAXException ex) {
            // Rethrown as IOException so that executeQuery reports it like any other read failure.
            throw new IOException("Invalid query response.", ex);
        }
    }

    /**
     * Each "records" element becomes one entity: its child elements, such as sf:InstallDate, are
     * read as the properties of the same name with a lower-case first letter. Nil values are left
     * out.
     */
    private static <T extends Salesforce.Entity> List<T> parseRecords(String content, Class<T> type)
        throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace-aware parsing is what lets the local name "records" match whatever prefix
            // the response uses.
            factory.setNamespaceAware(true);
            NodeList records = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(content)))
                .getElementsByTagNameNS("*", "records");

            List<T> entities = new ArrayList<>(records.getLength());
            for (int i = 0; i < records.getLength(); ++i) {
                // Keeps the child elements in document order.
                Map<String, String> propertyMap = new LinkedHashMap<>();
                // Only the direct children of each record are walked; text nodes between elements
                // fail the Element check and are skipped.
                for (Node node = records.item(i).getFirstChild(); node != null; node = node.getNextSibling()) {
                    // The "type" child is never copied, and fields marked xsi:nil="true" are left
                    // out, so those properties keep the defaults of the target type.
                    if (node instanceof Element element
                        && !"type".equals(element.getLocalName())
                        && !"true".equals(element.getAttributeNS(XSI_NAMESPACE, "nil"))) {
                        String name = element.getLocalName();
                        // Only the first letter is lowered, so "Id" gives "id" and "InstallDate"
                        // gives "installDate"; the value is the element's whole text content.
                        propertyMap.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), element.getTextContent());
                    }
                }
                // convertValue throws IllegalArgumentException when the map cannot be converted to
                // the type, and the catch below turns that into an IOException.
                entities.add(JSON_SERIALIZER.getObjectMapper().convertValue(propertyMap, type));
            }
            return entities;
        }
        catch (ParserConfigurationException | SAXException | IllegalArgumentException ex) {
            throw new IOException("Invalid query response.", ex);
        }
    }
}
