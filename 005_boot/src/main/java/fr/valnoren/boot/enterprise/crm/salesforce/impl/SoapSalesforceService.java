/*
 * Logs in to Salesforce through its SOAP partner API. openSession posts a login envelope built
 * from the configured client id and security token plus the caller's credentials. It then reads
 * the sessionId element out of the XML reply and wraps it, with the query URL, in a
 * SoapSalesforceSession. An HTTP error response becomes a Salesforce.Exception carrying the
 * server's exceptionMessage text, while I/O failures are wrapped with their cause. The HTTP client
 * is taken once from the component registry and reused for every login.
 */
package fr.valnoren.boot.enterprise.crm.salesforce.impl;

import fr.valnoren.boot.CharSequences;
import fr.valnoren.boot.cdi.Component;
import fr.valnoren.boot.enterprise.crm.salesforce.Salesforce;
import fr.valnoren.boot.text.format.Xml;
import fr.valnoren.boot.util.MultiValueMap;
import fr.valnoren.boot.web.http.HttpClient;
import fr.valnoren.boot.web.http.HttpClientFactory;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;

public class SoapSalesforceService implements Salesforce.Service {
    private static final Charset CHARSET = StandardCharsets.UTF_8;

    private final HttpClient httpClient;

    private final URL loginUrl;

    private final String clientId;

    /**
     * Sent with no separator right after the escaped password, inside the same password element.
     */
    private final String securityToken;

    public SoapSalesforceService(
        @NonNull URL loginUrl,
        @NonNull String clientId,
        @NonNull String securityToken
        ) {
        // Created once per service instance, so every openSession call shares this client.
        httpClient = Component.get(HttpClientFactory.class).create();

        this.loginUrl = loginUrl;
        this.clientId = clientId;
        this.securityToken = securityToken;
    }

    @Override
    public Salesforce.Session openSession(
        @NonNull URL queryUrl,
        @NonNull String userName,
        @NonNull String password)
        throws Salesforce.Exception {
        String requestBody = createLoginSoapMessage(userName, password);

        try {
            // Posts the envelope to the login URL with charset and SOAPAction headers, and reads
            // the reply body as UTF-8 text.
            String content = httpClient.post(
                loginUrl.toString(),
                null,
                MultiValueMap.of("charset", CHARSET.name(), "SOAPAction", "login"),
                HttpClient.ContentWriter.forText(requestBody, CHARSET, "text/xml"),
                HttpClient.ContentReader.forText(CHARSET));

            return new SoapSalesforceSession(queryUrl, parseSessionId(content));
        }
        catch (HttpClient.ResponseException ex) {
            // The error response body holds the SOAP fault, and its sf:exceptionMessage text
            // becomes the exception message. If that element is absent, an IllegalStateException
            // escapes instead.
            throw new Salesforce.Exception(parseError((String)ex.getResponse().getContent()));
        }
        catch (IOException ex) {
            throw new Salesforce.Exception("Unable to login.", ex);
        }
    }

    private String createLoginSoapMessage(String userName, String password) {
        // Fills the placeholders in order: client id, escaped user name, escaped password, then
        // the security token.
        return String.format(
            "<env:Envelope"
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:urn=\"urn:partner.soap.sforce.com\">"
                + "<env:Header>"
                + "    <urn:CallOptions>"
                + "        <urn:client>%s</urn:client>"
                + "        <urn:defaultNamespace>sf</urn:defaultNamespace>"
                + "    </urn:CallOptions>"
                + "</env:Header>"
                + "<env:Body>"
                + "    <n1:login xmlns:n1=\"urn:partner.soap.sforce.com\">"
                + "        <n1:username>%s</n1:username>"
                + "        <n1:password>%s%s</n1:password>"
                + "    </n1:login>"
                + "</env:Body>"
                + "</env:Envelope>",
            clientId,
            escapeXml(userName),
            escapeXml(password),
            securityToken);
    }

    // Escapes the characters that would break the element text of the login message.
    private static String escapeXml(String value) {
        // The ampersand is replaced first, so the ampersands introduced by the later entities are
        // not escaped a second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String parseSessionId(String content) {
        return parseElementText(content, "sessionId");
    }

    /* package */ static String parseError(String content) {
        // The element name is searched with its sf prefix, unlike sessionId.
        return parseElementText(content, "sf:exceptionMessage");
    }

    private static String parseElementText(String content, String elementName) {
        // Finds the first element with this name starting at offset 0, extracts its raw content
        // from the text, then unescapes XML entities. A missing element throws
        // IllegalStateException naming it.
        return Xml.unescapeString(
            CharSequences.extract(
                content,
                Xml.findElementContent(content, elementName, 0)
                    .orElseThrow(() -> new IllegalStateException("Unable to find element \"" + elementName + "\".")))
                .toString());
    }
}
