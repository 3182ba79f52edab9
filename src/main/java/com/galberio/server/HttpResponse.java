/*
 * Renders an HTTP/1.0 status line, followed by the headers' string form and a final CRLF.
 */
package com.galberio.server;

public class HttpResponse
{
    int status;
    String reason;
    MimeHeader headers;

    public HttpResponse(int status, String reason, MimeHeader headers)
    {
        this.status = status;
        this.reason = reason;
        this.headers = headers;
    }

    @Override
    public String toString()
    {
        return "HTTP/1.0 " + status + " " + reason + "\r\n" + headers + "\r\n";
    }
}
