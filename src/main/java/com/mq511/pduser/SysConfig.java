package com.mq511.pduser;

/**
 * Where the backend and its UDP push channel are. Each value can be set by a Java system property
 * (pduser.server, pduser.udp.host, pduser.udp.port); the defaults are the production ones.
 */
public class SysConfig {
    public static final String SERVER_URL = System.getProperty("pduser.server", "http://api.pduser.example:8080/pdapi/json");
    public static final String UDP_IP = System.getProperty("pduser.udp.host", "api.pduser.example");
    public static final int UDP_PORT = Integer.parseInt(System.getProperty("pduser.udp.port", "8080"));
}
