/*
 * A waplet that also names a template file and supplies the values ServiceHandler fills into it
 * after render.
 */
package uk.co.ixralin.tini.wap;

import java.util.Hashtable;

public interface TemplateWaplet
    extends TiniWaplet
{

    String getTemplateName();

    Hashtable<String, String> getValues();
}
