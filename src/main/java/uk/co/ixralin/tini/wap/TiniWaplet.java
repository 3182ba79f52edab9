package uk.co.ixralin.tini.wap;

public interface TiniWaplet
{
    void serve(WAPRequest wapRequest, WAPResponse wapreponse);
}
