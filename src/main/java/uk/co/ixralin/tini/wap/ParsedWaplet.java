package uk.co.ixralin.tini.wap;

/**
 * A waplet whose render writes WML text to the response writer; the server compiles it to WBXML.
 */
public interface ParsedWaplet
    extends TiniWaplet
{
}
