package uk.co.ixralin.tini.wap;

import java.util.Hashtable;

/**
 * The name -> waplet table the server looks requests up in.
 */
public final class TiniWapletRegister
{
    private static final Hashtable<String, TiniWaplet> waplets = new Hashtable<String, TiniWaplet>();

    /**
     * Re-registering a name replaces the old waplet; Hashtable rejects a null name or waplet.
     */
    public static void register(String name, TiniWaplet waplet)
    {
        waplets.put(name, waplet);
    }

    static TiniWaplet get(String name)
    {
        return waplets.get(name);
    }
}
