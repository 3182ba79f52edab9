/*
 * Answers one decoded WSP request. handle takes a resource name from the request URI and asks the
 * server for a waplet of that name; if there is none, serveFile returns the file of that name from
 * the web root. A waplet gets a response preset with status byte 32 and a content type before
 * render runs. While the status stays 32, a template waplet has its template filled in, and a type
 * byte set to -120 is reset to -108 and compiled by WMLCompiler. The resource field carries the
 * name from handle into serveFile.
 */
package uk.co.ixralin.tini.wap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class ServiceHandler
    implements SystemProperties, WspDefinitions
{

    ServiceHandler(WAPServer server, WspHandler handler, boolean flag)
    {
        super();
        this.server = server;
        this.handler = handler;
    }

    public final void handle(WAPRequest request)
    {
        // Version 1 data starts three bytes later, so every offset is shifted by 3.
        int k = 0;
        if(request.version == 1)
        {
            k = 3;
        }
        String qs = null;
        if(request.indexRequested)
        {
        	request.indexRequested = false;
            resource = "index.wmlc";
        }else
        {
            // The URI length is a uintvar two bytes past the prefix, with seven bits per byte and
            // the top bit meaning more bytes follow; 0x81 0x05 gives (1 << 7) | 5 = 133 and leaves
            // p on the first URI byte.
            int p = k + 2;
            int len = 0;
            byte b;
            do
            {
                b = request.data[p++];
                len = (len << 7) | (b & 0x7f);
            } while((b & 0x80) != 0);
            resource = new String(request.data, p, len);
            WAPUtils.log(this, "RequestUri [" + resource + "] len:" + len);
            int i;
            if((i = resource.indexOf('?')) > 0)
            {
                // An empty query after '?' becomes null, so no parameters are parsed; a '?' at
                // index 0 is not split off.
                if((qs = resource.substring(i + 1)) != null && qs.length() == 0)
                {
                    qs = null;
                }
                resource = resource.substring(0, i);
            }
            int j;
            if((j = resource.lastIndexOf('/')) + 1 != resource.length() && (j != 6 || resource.charAt(5) != '/' || resource.charAt(4) != ':'))
            {
                resource = resource.substring(j + 1);
            }else
            {
                resource = "index.wmlc";
            }
        }
        TiniWaplet tiniwaplet;
        if((tiniwaplet = server.getWaplet(resource)) == null)
        {
            handler.sendResponse(serveFile(request));
            return;
        }
        WAPResponse waplet;
        waplet = new WAPResponse(request);
        try
        {
            if(qs != null)
            {
                request.parseParameters(qs);
            }
            waplet.writeHeaders((byte)32);
            tiniwaplet.render(request, waplet);
            if(waplet.getStatusByte() == 32)
            	if(tiniwaplet instanceof TemplateWaplet)
            		waplet.appendTemplate(((TemplateWaplet)tiniwaplet).getTemplateName(), ((TemplateWaplet)tiniwaplet).getValues());
            	else
            		if(waplet.getStatusCode() == -120)
            		{
            			waplet.setStatusCode((byte)-108);
            			WMLCompiler compiler = new WMLCompiler(waplet);
            			compiler.compile();
            		}
        }
        catch(Exception exception)
        {
            // Any failure replaces whatever was written with an error response of status 96.
            exception.printStackTrace();
            waplet.writeError((byte)96);
        }
        finally
        {
            // Sending in finally means the waplet path answers even after an error.
            handler.sendResponse(waplet);
        }
        return;
    }

    private WAPResponse serveFile(WAPRequest request)
    {
        WAPResponse waplet;
        int i;
        String s;
        InputStream inputstream;
        try
        {
            s = server.getWebRoot() + resource;
            WAPUtils.log(this, "Retrieving file:" + s);
            // available() is taken as the file length; it sizes the buffer, with five extra bytes
            // for headers, and sets how much is read.
            i = (inputstream = new FileInputStream(s)).available();
            WAPUtils.log(this, "Creating file response for " + i);
            waplet = new WAPResponse(request, i + 5);
            if(request.version == 0)
            {
                // Version 0 echoes the first request byte; version 1 writes after the three bytes
                // the constructor reserves.
                waplet.buffer[waplet.position++] = request.data[0];
            }
            waplet.buffer[waplet.position++] = 4;
            waplet.buffer[waplet.position++] = 32;
            waplet.buffer[waplet.position++] = 1;
            if(resource.endsWith(".wmlc"))
            {
                WAPUtils.log(this, "Setting content type " + "APPLICATION_VND_WAP_WMLC");
                waplet.buffer[waplet.position++] = -108;
            }else
            if(resource.endsWith(".wmlsc"))
            {
                WAPUtils.log(this, "Setting content type " + "APPLICATION_VND_WAP_WMLSCRIPTC");
                waplet.buffer[waplet.position++] = -107;
            }else
            if(resource.endsWith(".wbmp"))
            {
                WAPUtils.log(this, "Setting content type " + "IMAGE_VND_WAP_WBMP");
                waplet.buffer[waplet.position++] = -95;
            }else
            if(resource.endsWith(".png"))
            {
                WAPUtils.log(this, "Setting content type " + "IMAGE_PNG");
                waplet.buffer[waplet.position++] = -96;
            } else {
                WAPUtils.log(this, "*** Unknown content type ***");
            }
           inputstream.read(waplet.buffer, waplet.position, i);
            waplet.position += i;
            inputstream.close();
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            WAPUtils.log(this, "** File not found, setting response in error");
            (waplet = new WAPResponse(request)).writeError((byte)68);
        }
        catch(Throwable error)
        {
            error.printStackTrace();
            // Other failures propagate, so handle sends nothing for this request.
            throw new WAPServerException("Error requesting file: " + error.getMessage());
        }
        return waplet;
    }

    private WAPServer server;
    private WspHandler handler;
    private String resource;
}
