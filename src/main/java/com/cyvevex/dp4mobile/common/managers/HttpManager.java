/*
 * Abstract contract for sending a request with a password and receiving the server response, then
 * closing to release what that response holds; callers go through the static instance field.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.api.request.HttpRequest;
import com.cyvevex.dp4mobile.common.models.response.HttpResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * Sends a request to the server and releases what the last response holds.
 */
public abstract class HttpManager {
    public static HttpManager instance;

    /**
     * Besides I/O failures, this may fail with key-management and algorithm-lookup errors.
     */
    public abstract HttpResponse send(HttpRequest request, String password) throws IOException, KeyManagementException, NoSuchAlgorithmException;

    public abstract void close() throws ControllerException;
}
