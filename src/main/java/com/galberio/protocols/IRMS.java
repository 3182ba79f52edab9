package com.galberio.protocols;

import java.io.InputStream;
import java.io.OutputStream;

/** The serial line IRMSProtocol talks over. */
public class IRMS {
    /**
     * Null until assigned, and os and is stay null until set.
     */
    public static IRMS instance;

    public OutputStream os;
    public InputStream is;
}
