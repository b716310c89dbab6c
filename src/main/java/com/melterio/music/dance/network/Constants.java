package com.melterio.music.dance.network;

public class Constants {
    /**
     * The app's server. The server stand-in (stubs/server) listens here; a deployment changes this
     * one setting.
     */
    public static final String HOST_URL = "http://localhost:8080";
    public static final String H5_HOME_URL = HOST_URL + "/h5/index.html";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
