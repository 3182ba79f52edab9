package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/** Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder (removed from the JDK): hands on to ImageIO. */
public class JPEGImageEncoder {
    private final OutputStream out;

    JPEGImageEncoder(OutputStream out) {
        this.out = out;
    }

    public void encode(BufferedImage image) throws IOException {
        if (!ImageIO.write(image, "jpg", out))
            throw new IOException("no JPEG writer");
    }
}
