package uk.co.ixralin.tini.wap;

/**
* Definitions for the Wireless Transport Protocol.
*/
interface WtpDefinitions
{
}
