/*
 * The request methods a client can send, each passed on by name.
 */
package fr.valnoren.boot.web.http;

public enum HttpMethod
{
    GET, POST, PUT, PATCH, DELETE
}
