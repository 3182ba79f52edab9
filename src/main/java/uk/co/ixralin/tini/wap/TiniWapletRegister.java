package uk.co.ixralin.tini.wap;

public final class TiniWapletRegister
{
}
