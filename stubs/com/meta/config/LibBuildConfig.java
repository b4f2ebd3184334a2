package com.meta.config;

/**
 * Stand-in for the launcher app's build config, read by PluginBridge through reflection.
 */
public class LibBuildConfig {

    public static final int META_VERSION_CODE = 30400;
    public static final String META_VERSION_NAME = "3.4.0";
}
