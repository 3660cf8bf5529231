package fr.valnoren.boot.net;

import lombok.NonNull;
import lombok.Value;

@Value
public class SimpleProxy implements Proxy {

    /**
     * No proxy: a direct connection without host, port or credentials.
     */
    public static final SimpleProxy DIRECT = new SimpleProxy(Type.DIRECT, null, null, null, null);

    @NonNull
    Type type;

    String host;

    Short port;

    String userName;

    String userPassword;
}
