/*
 * Imitates the Salesforce partner SOAP API with less than it: only login and query, with SOQL read
 * by patterns rather than parsed.
 */
package fr.valnoren.boot.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Salesforce: the SOAP partner API under {@code /services/Soap/u/}, its {@code login} and
 * {@code query} calls.
 * <p>
 * Login checks the user name and the password joined with the security token, and issues a random session id.
 * Queries on {@code Account}, filtered by client code (and password) through {@code Infos_techniques_Valnoren__c},
 * answer from the accounts in the settings; it holds no {@code Asset}, so every licence lookup finds none. Settings
 * ({@code stubs.salesforce.*}): {@code userName}, {@code password}, {@code securityToken};
 * {@code account.<client code>=<account id>,<account name>,<password>}.
 * </p>
 */
public class SalesforceStub extends EnterpriseStubServer
{
    public static final String BASE = "/services/Soap/u/";

    private static final Pattern CLIENT_CODE = Pattern.compile("Code_Client__c\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");

    private static final Pattern PASSWORD = Pattern.compile("Mot_de_passe__c\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");

    private final SecureRandom random = new SecureRandom();

    private final String userName;

    private final String password;

    /**
     * The accounts by client code: id, name and password.
     */
    private final Map<String, String[]> accounts = new LinkedHashMap<>();

    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public SalesforceStub(final Properties settings)
    {
        userName = settings.getProperty("stubs.salesforce.userName");
        password = settings.getProperty("stubs.salesforce.password", "") + settings.getProperty("stubs.salesforce.securityToken", "");
        for(final var name : settings.stringPropertyNames())
        {
            if(name.startsWith("stubs.salesforce.account."))
            {
                accounts.put(name.substring("stubs.salesforce.account.".length()), settings.getProperty(name).split(",", 3));
            }
        }
    }

    @Override
    protected void register(final HttpServer server)
    {
        server.createContext(BASE, exchange -> handle(exchange, e -> {
            final var body = new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            final var action = String.valueOf(e.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
            switch(action)
            {
                case "login" -> login(e, body);
                case "query" -> query(e, body);
                default -> fault(e, "INVALID_OPERATION", "Unknown SOAP action \"" + action + "\".");
            }
        }));
    }

    private void login(final HttpExchange exchange, final String body) throws IOException
    {
        if(userName == null || !userName.equals(elementText(body, "username")) || !password.equals(elementText(body, "password")))
        {
            fault(exchange, "INVALID_LOGIN", "Invalid username, password, security token; or user locked out.");
            return;
        }
        final var bytes = new byte[16];
        random.nextBytes(bytes);
        final var sessionId = HexFormat.of().formatHex(bytes);
        sessions.add(sessionId);
        envelope(exchange, 200, "<loginResponse><result><serverUrl>" + getUrl() + BASE + "</serverUrl><sessionId>" + sessionId
                + "</sessionId><userName>" + escape(userName) + "</userName></result></loginResponse>");
    }

    private void query(final HttpExchange exchange, final String body) throws IOException
    {
        // Unlike Salesforce, the session id is looked for anywhere in the body, and a stub session
        // never expires.
        if(!sessions.contains(elementText(body, "sessionId")))
        {
            fault(exchange, "INVALID_SESSION_ID", "Invalid Session ID found in SessionHeader.");
            return;
        }
        final var soql = elementText(body, "queryString");
        final var records = new ArrayList<String>();
        if(soql.matches("(?s)SELECT\\s+Id,\\s*Name\\s+FROM\\s+Account\\s.*"))
        {
            // Only these two literals are read from the SOQL; unlike in Salesforce, the rest of
            // the WHERE clause filters nothing.
            final var clientCode = find(CLIENT_CODE, soql);
            final var password = find(PASSWORD, soql);
            final var account = clientCode != null ? accounts.get(clientCode) : null;
            if(account != null && (password == null || password.equals(account.length > 2 ? account[2] : null)))
            {
                records.add("<records xsi:type=\"sf:sObject\"><sf:type>Account</sf:type><sf:Id>" + escape(account[0])
                        + "</sf:Id><sf:Name>" + escape(account.length > 1 ? account[1] : "") + "</sf:Name></records>");
            }
        }
        else if(!soql.matches("(?s)SELECT\\s.*\\sFROM\\s+Asset\\s.*"))
        {
            // Any other query faults here, while Salesforce runs any valid SOQL on any sObject the
            // user may read; Asset queries always find no records.
            fault(exchange, "INVALID_TYPE", "sObject type is not supported.");
            return;
        }
        // Results are never paged: done is always true and queryLocator nil, unlike Salesforce,
        // which pages large results.
        envelope(exchange, 200, "<queryResponse><result xsi:type=\"QueryResult\"><done>true</done><queryLocator xsi:nil=\"true\"/>"
                + String.join("", records) + "<size>" + records.size() + "</size></result></queryResponse>");
    }

    /**
     * The value of a SOQL string literal, its escapes undone.
     */
    private static String find(final Pattern pattern, final String soql)
    {
        final Matcher matcher = pattern.matcher(soql);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String elementText(final String xml, final String localName)
    {
        final var matcher = Pattern.compile("<(?:\\w+:)?" + localName + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + localName + ">", Pattern.DOTALL)
                .matcher(xml);
        return matcher.find() ? unescape(matcher.group(1)) : null;
    }

    private static String escape(final String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(final String s)
    {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static void fault(final HttpExchange exchange, final String code, final String message) throws IOException
    {
        envelope(exchange, 500, "<soapenv:Fault><faultcode>sf:" + code + "</faultcode><faultstring>" + code + ": " + escape(message)
                + "</faultstring><detail><sf:UnexpectedErrorFault xsi:type=\"sf:UnexpectedErrorFault\"><sf:exceptionCode>" + code
                + "</sf:exceptionCode><sf:exceptionMessage>" + escape(message) + "</sf:exceptionMessage></sf:UnexpectedErrorFault>"
                + "</detail></soapenv:Fault>");
    }

    private static void envelope(final HttpExchange exchange, final int status, final String body) throws IOException
    {
        send(exchange, status, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns=\"urn:partner.soap.sforce.com\" xmlns:sf=\"urn:sobject.partner.soap.sforce.com\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8));
    }
}
