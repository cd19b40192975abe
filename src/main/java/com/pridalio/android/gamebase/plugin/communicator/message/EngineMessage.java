/*
 * Gson fills these public fields from the engine's JSON. Fields absent there stay null, and handle
 * stays 0.
 */
package com.pridalio.android.gamebase.plugin.communicator.message;

/**
 * An engine request: the scheme names the call, the handle pairs it with its reply.
 */
public class EngineMessage {
    public String scheme;
    public int handle;
    public String jsonData;
    public String extraData;
}
