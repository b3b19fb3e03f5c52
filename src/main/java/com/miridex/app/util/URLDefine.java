package com.miridex.app.util;

/**
 * Server authorities (host[:port]); the code adds scheme and path. Set by the system properties
 * hunwater.host.api and hunwater.host.account; both default to this machine.
 */
public class URLDefine {

    public static final String HUN_WATER_HOST_API = System.getProperty("hunwater.host.api", "127.0.0.1");

    public static final String HUN_WATER_HOST_ACCOUNT = System.getProperty("hunwater.host.account", "127.0.0.1");
}
