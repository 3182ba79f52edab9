/*
 * Single callback that fills a WAP response for a request; ServiceHandler calls it for each
 * request whose resource name the server maps to a waplet.
 */
package uk.co.ixralin.tini.wap;

public interface TiniWaplet
{
    void render(WAPRequest wapRequest, WAPResponse wapreponse);
}
