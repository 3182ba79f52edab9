/*
 * Builds one WSP reply in a byte buffer written front to back, with position as the next free
 * index. writeHeaders records where the status and content-type bytes sit, so writeStatus,
 * getStatusByte and the status-code accessors can reach them later. writeContent and writeError
 * restart from headerStart and rewrite everything. appendTemplate and writeErrorPage copy file
 * bytes after the headers, and toPacket sends buffer up to position back to the sender.
 */
package uk.co.ixralin.tini.wap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.util.Hashtable;

public final class WAPResponse
    implements SystemProperties, WspDefinitions
{

    WAPResponse(WAPRequest request)
    {
        this(request, 1400);
    }

    /**
     * Version 1 reserves three leading bytes and starts headers after them.
     */
    WAPResponse(WAPRequest request, int size)
    {
        super();
        if(request.version == 1)
        {
            size += 3;
            position = 3;
            headerStart = 3;
        } else
        {
            position = 0;
        }
        this.request = request;
        buffer = new byte[size];
    }

    /**
     * Every call wraps the same stream in a new buffering PrintWriter, so text reaches output only
     * once that writer is flushed.
     */
    public final PrintWriter getWriter()
    {
        if(output == null)
        {
            output = new ByteArrayOutputStream(700);
        }
        return new PrintWriter(output);
    }

 

    /**
     * Reads the byte writeHeaders put at typeOffset, which is the content type -108 after a
     * positive status.
     */
    public final byte getStatusCode()
    {
        return buffer[typeOffset];
    }

    public final void setStatusCode(byte b)
    {
        buffer[typeOffset] = b;
    }

    final void appendTemplate(String s, Hashtable<String, String> hashtable)
    {
        // Header length is recomputed from position before the body is added: version 0 headers
        // end at 5, so buffer[3] becomes 1; version 1 gives buffer[5] = 7 - 6 = 1.
        if(request.version == 1)
        {
            buffer[5] = (byte)(position - 3 - 3);
        } else
        {
            buffer[3] = (byte)(position - 3 - 1);
        }
        String s1;
        try
        {
            WAPUtils.log(this, "Response header length: " + (position - 3 - 1));
            WAPUtils.log(this, "Parsing file: " + request.server.getWebRoot() + s);
            WAPUtils.log(this, "Starting from buffer offset: " + position);
            FileInputStream fileinputstream = new FileInputStream(new File(request.server.getWebRoot() + s));
            boolean flag = false;
            byte byte0 = 0;
            StringBuffer stringbuffer = new StringBuffer(30);
            // Copies the template until available() reports 0, replacing each {{name}} with its
            // value. A missing name or null table writes nothing, and a lone '{' is not copied, so
            // with x mapped to 7, a{{x}}b becomes a7b.
            do
            {
                if(fileinputstream.available() == 0)
                {
                    break;
                }
                int i = fileinputstream.read();
                if(flag)
                {
                    if(i == 125)
                    {
                        // Consumes the second '}' of the closing pair without checking it.
                        fileinputstream.read();
                        s1 = null;
                        if(hashtable != null)
                        {
                            WAPUtils.log(this, "Retrieving value for [" + stringbuffer.toString() + "]");
                            s1 = hashtable.get(stringbuffer.toString());
                        }
                        if(s1 != null)
                        {
                            WAPUtils.log(this, "Copying [" + stringbuffer.toString() + "] = [" + s1 + "]");
                            System.arraycopy(s1.getBytes(), 0, buffer, position, s1.length());
                            position += s1.length();
                        }
                        flag = false;
                    }
                    stringbuffer.append((char)i);
                    continue;
                }
                if(i == 123)
                {
                    if(++byte0 == 2)
                    {
                        flag = true;
                        stringbuffer.setLength(0);
                        byte0 = 0;
                    }
                    continue;
                }
                if(byte0 > 0)
                {
                    byte0 = 0;
                }
                buffer[position++] = (byte)i;
            } while(true);
            fileinputstream.close();
            WAPUtils.log(this, "Finished at buffer offset: " + position);
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            filenotfoundexception.printStackTrace();
            throw new WAPServerException("File not found exception: " + filenotfoundexception.getMessage());
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
            throw new WAPServerException("IO Exception parsing file: " + ioexception.getMessage());
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            throw new WAPServerException("Exception parsing file: " + exception.getMessage());
        }
    }

    public final void writeContent(String content)
    {
        // Restarts with status 65 and two status headers. Then comes an entry of -83, a length
        // byte, -128, the text and a zero byte, which is length + 4 bytes.
        position = headerStart;
        writeHeaders((byte)65);
        writeStatus((byte)-128);
        writeStatus((byte)-119);
        buffer[position++] = -83;
        int length = content.length();
        buffer[position++] =(byte)(length + 2); // length
        buffer[position++] = -128;
        for(int i = 0; i < length; i++)
        {
            buffer[position++] =(byte)content.charAt(i);
        }
        buffer[position++] = 0x00;
        // For "abc" the entry is 7 bytes, so with both status headers the header-length byte goes
        // from 1 to 12.
        buffer[typeOffset - 1]+= length + 4;
       writeErrorPage((byte)65);
    }

    final void writeError(byte b)
    {
        // Resetting position discards anything already written.
        position = headerStart;
        writeHeaders(b);
        writeErrorPage(b);
    }

    private void writeErrorPage(byte b)
    {
        // The file name is error plus the status as two hex digits, high digit first, so 68 (0x44)
        // selects error44.wmlc; a missing or empty file leaves only the headers.
        int i = WAPUtils.unsignedByte(b);
        char c = WAPUtils.HEX_DIGITS[i & 15];
        char c1 = WAPUtils.HEX_DIGITS[i >> 4 & 15];
        int available = 0;
        FileInputStream fileinputstream = null;
        try
        {
            available = (fileinputstream = new FileInputStream(new File(request.server.getWebRoot() + "error" + c1 + c + ".wmlc"))).available();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        if(available > 0)
        {
            try
            {
                while(fileinputstream.available() != 0) 
                {
                    fileinputstream.read(buffer, position++, 1);              
                }
                fileinputstream.close();
            }
            catch(Exception exception1)
            {
                exception1.printStackTrace();
            }
        }
    }

    final DatagramPacket toPacket()
    {
        DatagramPacket datagrampacket;
        (datagrampacket = new DatagramPacket(buffer, position)).setAddress(request.packet.getAddress());
        datagrampacket.setPort(request.packet.getPort());
        return datagrampacket;
    }

    final byte getStatusByte()
    {
        return buffer[statusOffset];
    }

    final void writeHeaders(byte b)
    {
        WAPUtils.log(this, "Setting response headers at " + position);
        if(request.version == 0)
        {
            buffer[position++] = request.data[0];
        }
        buffer[position++] = 4;
        statusOffset = (byte)position;
        buffer[position++] = b;
        // Only a positive signed status gets header length 1 and type -108; otherwise typeOffset
        // keeps its old value.
        if(b > 0)
        {
            buffer[position++] = 1;
            typeOffset = (byte)position;
            buffer[position++] = -108;
        }
        WAPUtils.log(this, "Set response headers to " + (position - 1));
    }

    public final void writeStatus(byte b)
    {
        buffer[position++] = -120;
        buffer[position++] = b;
        // Counts the two bytes in the header-length byte before typeOffset, so writeHeaders must
        // first run with a positive status.
        buffer[typeOffset - 1] += 2;
    }

    WAPRequest request;
    byte buffer[];
    int position;
    private int headerStart;
    /**
     * Stored as a byte, like typeOffset, so it holds header positions below 128.
     */
    private byte statusOffset;
 
    private byte typeOffset;
    ByteArrayOutputStream output;
 }
