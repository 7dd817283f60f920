package com.Player.whatsthesongdevelopment.Utils.WebResources;

/**
 * Base addresses of the servers. Both point at the stand-in server in stubs/server, which
 * listens on this machine: www replaces the backend, audd replaces the AudD api.
 */
public class URI {
    public static final String www = "http://localhost:8000/";
    public static final String audd = "http://localhost:8000/audd/";
}
