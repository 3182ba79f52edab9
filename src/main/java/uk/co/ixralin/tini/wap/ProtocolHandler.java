/*
 * Declares a single callback that is given a WAP request to handle.
 */
package uk.co.ixralin.tini.wap;

interface ProtocolHandler
{

    void handle(WAPRequest request);
}
