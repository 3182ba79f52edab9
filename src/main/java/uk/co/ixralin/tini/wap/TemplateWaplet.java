package uk.co.ixralin.tini.wap;

import java.util.Hashtable;

public interface TemplateWaplet
    extends TiniWaplet
{

    String getTemplate();

    Hashtable<String, String> getValues();
}
