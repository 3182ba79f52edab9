/*
 * Opens a TCP socket to the given host on port 34000 and keeps its input and output streams in
 * package-visible fields; on failure the exception is only printed and the fields stay null.
 */
package com.galberio.nsio;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class NETConnector {

    private Socket toServer;
    InputStream inStream;
    OutputStream outStream;

    public NETConnector(String address)
    {
        try{
            // Create a new Socket connected to the server address
            toServer = new Socket(address, 34000);
            inStream = toServer.getInputStream();
            outStream = toServer.getOutputStream();
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }
}
