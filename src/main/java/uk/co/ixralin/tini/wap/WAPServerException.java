package uk.co.ixralin.tini.wap;

/**
 * Unchecked, so methods need not declare it.
 */
public final class WAPServerException
    extends RuntimeException
{

    public WAPServerException(String message)
    {
        super(message);
    }
}
