package fr.valnoren.boot.net;

/**
 * A network proxy: its type, address and optional credentials.
 */
public interface Proxy {

    enum Type {
        DIRECT, HTTP, SOCKS4, SOCKS5
    }

    Type getType();

    String getHost();

    /**
     * Null when no port is set.
     */
    Short getPort();

    String getUserName();

    String getUserPassword();
}
