package com.sun.image.codec.jpeg;

import java.io.OutputStream;

/** Stand-in for com.sun.image.codec.jpeg.JPEGCodec (removed from the JDK): encoders write through ImageIO. */
public class JPEGCodec {
    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
