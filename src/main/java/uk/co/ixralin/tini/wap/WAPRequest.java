/*
 * Holds one received WSP datagram and decodes it on demand. The constructor binds a 1400-byte
 * array to a DatagramPacket, so a receive fills data directly. The getters for parameters, user
 * agent and credentials run parseHeaders at most once; it finds the header block from the URI and
 * header lengths and passes it to parseHeaderFields. Header decoding stores credentials and the
 * user agent, and when data[1] is 96 it also parses a zero-terminated query string after the
 * headers into params. parseCapabilities fills a WspSession from the capability block and then
 * decodes the headers that follow it.
 */
package uk.co.ixralin.tini.wap;

import java.net.DatagramPacket;
import java.util.Hashtable;

public final class WAPRequest
    implements SystemProperties, WspDefinitions
{

    public WAPRequest(WAPServer server, byte version)
    {
        super();
        this.server = server;
        this.version = version;
        data = new byte[1400];
        packet = new DatagramPacket(data, 1400);
        params = new Hashtable<String,String>();
    }

    private void parseHeaders()
    {
        parsed = true;
        int i = 0;
        if(version == 1)
        {
            i = 3;
        }
        int k = readUintVar(i + 2);
        WAPUtils.log(this, "URI Length: " + k);
        int l;
        int j1;
        // For type byte 64, headers start right after the URI and run to the end of the packet.
        if(data[i + 1] == 64)
        {
            j1 = packet.getLength();
            l = k + 2 + (k / 128 + 1) + i;
        } else
        {
            // Otherwise a headers-length uintvar follows the URI length, and one byte after the
            // URI is skipped. The headers end that many bytes past the URI, and k / 128 + 1 is
            // taken as a uintvar's byte count: with no prefix, URI length 10 and headers length 5,
            // l = 15 and j1 = 19.
            int k1 = k / 128 + 1;
            int l1;
            int i1 = (l1 = readUintVar(k1 + 2 + i)) / 128 + 1;
            l = k + 2 + k1 + i1 + 1 + i;
            j1 = k + 2 + k1 + i1 + l1 + i;
        }
        parseHeaderFields(l, j1);
    }

    /**
     * Decodes fields from i up to j. A first byte above 127 is a well-known code (byte minus 128),
     * and a byte up to 32 is logged as a code page and skipped. Any other byte goes to the default
     * branch as header 255.
     */
    private void parseHeaderFields(int i, int j)
    {
        do
        {
            int k = WAPUtils.unsignedByte(data[i]);
            WAPUtils.log(this, "Decoding header code " + WAPUtils.hexByte(data[i]) + " (" + k + ")");
            int header;
            if(k > 127)
            {
                header = k - 128;
            } else
            if(k <= 32)
            {
                WAPUtils.log(this, "Code page " + k);
                i++;
                continue;
            } else
            {
                while(data[i] == 0)
                {
                    i++;
                }
                header = 255;
            }
            int l;
            if((l = WAPUtils.unsignedByte(data[++i])) == 0 && k == 0)
            {
                break;
            }
            switch(header)
            {
            case 7: // '\007'
                // Authorization: the value's first byte and the one after it are skipped, then
                // user and password follow, each ended by a zero byte.
                i++;
                int i3 = i + 1;
                while(data[++i] != 0) ;
                credentials = new AuthorizationCredentials(new String(data, i3, i - i3));
                int j3 = i + 1;
                while(data[++i] != 0) ;
                credentials.password = new String(data, j3, i - j3);
                i++;
                WAPUtils.log(this, "Authorization User: [" + credentials.user + "] len:" + credentials.user.length());
                WAPUtils.log(this, "Authorization Password: [***] len:" + credentials.password.length());
                break;

            case 41: // ')'
                // User-Agent: bytes from the value start up to a zero byte, stored in session,
                // which must be set before headers are parsed.
                StringBuffer stringbuffer = new StringBuffer(30);
                do
                {
                    stringbuffer.append((char)data[i++]);
                } while(data[i] != 0);
                i++;
                WAPUtils.log(this, "User-Agent: " + stringbuffer.toString());
                session.userAgent = stringbuffer.toString();
                break;

            default:
                WAPUtils.log(this, "Header [" + WAPUtils.hexInt(header) + "]: ");
                // The first value byte decides the skip. Below 31 it is a length prefix, so 3
                // advances i by 4; 31 means a uintvar length follows; 32 to 127 starts
                // zero-terminated text; 128 and above is a one-byte value.
                if(l < 31)
                {
                    WAPUtils.log(this, "Length: " + WAPUtils.hexByte(data[i]));
                    WAPUtils.log(this, "Data  : " + WAPUtils.hexEncode(new String(data, i + 1, WAPUtils.unsignedByte(data[i]))));
                    i = i + data[i] + 1;
                } else
                if(l == 31)
                {
                    int i2;
                    int k2 = (i2 = readUintVar(i + 1)) / 128 + 1;
                    String s1 = new String(data, i + 1 + k2, i2);
                    WAPUtils.log(this, s1);
                    i += 1 + k2 + i2;
                } else
                if(l < 128)
                {
                    do
                    {
                        WAPUtils.log(this, "Value:  " + WAPUtils.hexByte(data[i]));
                        i++;
                    } while(data[i] != 0);
                    System.out.println();
                    i++;
                } else
                {
                    WAPUtils.log(this, "Value:  " + WAPUtils.hexByte(data[i]));
                    i++;
                }
                break;
            }
        } while(i < j);
        // When data[1] is 96, the bytes after the header block are read as a query string.
        if(data[1] == 96)
        {
            parseHeadersAt(j);
        }
    }

    /**
     * Splits pairs on '&', with i 1 while reading a name and 0 after '='. Each '&' stores the
     * pair, even one with an empty name, and a later duplicate replaces the earlier value. The
     * trailing pair is stored only if its name is non-empty, and extra '=' signs are dropped, so
     * a=1&b=x=y gives a→1 and b→xy.
     */
    protected final void parseParameters(String s)
    {
        WAPUtils.log(this, "Parsing parameters: " + s);
        StringBuffer stringbuffer = new StringBuffer();
        StringBuffer stringbuffer1 = new StringBuffer();
        int i = 1;
        int j = s.length();
        for(int k = 0; k < j; k++)
        {
            char c;
            if((c = s.charAt(k)) == '&')
            {
                params.put(decodeText(stringbuffer.toString()), decodeText(stringbuffer1.toString()));
                i = 1;
                WAPUtils.log(this, decodeText(stringbuffer.toString()) + "=" + decodeText(stringbuffer1.toString()));
                stringbuffer.setLength(0);
                stringbuffer1.setLength(0);
            } else
            if(c == '=')
            {
                i = 0;
            } else
            if(i != 0)
            {
                stringbuffer.append(c);
            } else
            {
                stringbuffer1.append(c);
            }
        }

        if(stringbuffer.length() > 0)
        {
            WAPUtils.log(this, decodeText(stringbuffer.toString()) + "=" + decodeText(stringbuffer1.toString()));
            params.put(decodeText(stringbuffer.toString()), decodeText(stringbuffer1.toString()));
        }
    }

    protected final void parseCapabilities(WspSession wspsession)
    {
        int i = 7;
        byte byte1 = 1;
        byte byte0 = data[7];
        // skip the remaining bytes of the uintvar starting at offset 7
        while(byte0 < 0)
        {
            byte0 = data[++i];
            byte1++;
        }
        // The capability length is the uintvar at offset 6, so with one-byte lengths entries run
        // from 8 to 8 plus that length.
        int k = 7 + byte1;
        int l = readUintVar(6) + k;
        WAPUtils.log(this, "Setting session capabilities from offset " + k + " to " + l);
        byte byte5;
        for(; k < l; k += byte5)
        {
            // Each entry is a length byte, then that many bytes starting with an identifier; 03 80
            // 81 00 sets the client SDU size to 128 and moves k past all three bytes.
            byte5 = data[k++];
            switch(data[k] & 127)
            {
            case 0: // '\0'
                wspsession.clientSduSize = readUintVar(k + 1);
                WAPUtils.log(this, "Client SDU: " + wspsession.clientSduSize);
                break;

            case 1: // '\001'
                wspsession.serverSduSize = readUintVar(k + 1);
                WAPUtils.log(this, "Server SDU: " + wspsession.serverSduSize);
                break;

            case 2: // '\002'
                wspsession.capabilities = data[k + 1];
                if((wspsession.capabilities & 128) != 0)
                {
                    WAPUtils.log(this, "Protocol Option: Confirmed Push Facility");
                }
                if((wspsession.capabilities & 64) != 0)
                {
                    WAPUtils.log(this, "Protocol Option: Push Facility");
                }
                if((wspsession.capabilities & 32) != 0)
                {
                    WAPUtils.log(this, "Protocol Option: Session Resume Facility");
                }
                if((wspsession.capabilities & 16) != 0)
                {
                    WAPUtils.log(this, "Protocol Option: Acknowledgement Headers");
                }
                break;

            case 3: // '\003'
                wspsession.clientVersion = readUintVar(k + 1);
                WAPUtils.log(this, "Method MOR: " + wspsession.clientVersion);
                break;

            case 4: // '\004'
                wspsession.serverVersion = readUintVar(k + 1);
                WAPUtils.log(this, "Push MOR: " + wspsession.serverVersion);
                break;

            default:
                WAPUtils.log(this, "Unsupported capability " + WAPUtils.hexByte(data[k]));
                break;
            }
        }

        parseHeaderFields(k, packet.getLength());
    }

    public final Hashtable<String, Integer> getIntValues()
    {
        return intValues;
    }

    public final Hashtable<String, String> getParameters()
    {
        // Parsing is triggered here only when data[1] is 96; otherwise params holds only what
        // parseParameters was given directly.
        if(data[1] == 96 && !parsed)
        {
            parseHeaders();
        }
        return params;
    }

    public final String getUserAgent()
    {
        if(session.userAgent == null && !parsed)
        {
            parseHeaders();
        }
        return session.userAgent;
    }

    public final int getClientSdu()
    {
        return session.clientSduSize;
    }

    public final AuthorizationCredentials getCredentials()
    {
        // credentials stays null when no Authorization header is present.
        if(!parsed)
        {
            parseHeaders();
        }
        return credentials;
    }

    private void parseHeadersAt(int i)
    {
        WAPUtils.log(this, "Headers Offset: " + i);
        int j;
        // j ends one past the zero byte, so for a=1 followed by zero the string has length j - i -
        // 1 = 3.
        for(j = i; data[j++] != 0;) { }
        WAPUtils.log(this, "From: " + i + " to " + j);
        parseParameters(new String(data, i, j - i - 1));
    }

    /**
     * Reads a uintvar at i: 0x81 0x05 gives (1 << 7) | 5 = 133, and a single byte below 128 is
     * returned as is.
     */
    private int readUintVar(int i)
    {
        int j = 0;
        byte byte1;
        for(byte1 = data[i++]; (byte1 & 128) > 0; byte1 = data[i++])
        {
            j = (byte1 & 127) << 7;
        }

        j |= byte1;
        return j;
    }

    /**
     * Returns its input unchanged after printing it.
     */
    private static String decodeText(String s)
    {
        System.out.println("decode: " + s);
        return s;
    }

    /**
     * Receive buffer shared with packet; the PDU starts at offset 0, or at 3 for version 1.
     */
    byte data[];
    DatagramPacket packet;
    byte version;
    boolean indexRequested;
    WspSession session;
    WAPServer server;
    private Hashtable<String, String> params;
    Hashtable<String, Integer> intValues;
    /**
     * Set only by parseHeaders, so decoding through parseCapabilities does not prevent a later
     * parse.
     */
    private boolean parsed;
    private AuthorizationCredentials credentials;
}
