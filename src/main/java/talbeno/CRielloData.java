/*
 * Keeps one UPS's data in static fields shared by the whole program: plain char buffers and
 * counters, plus single instances of the three nested holder classes. parseFrame decodes a raw
 * byte frame by walking a running offset from byte 16. It copies fixed-length runs into the fields
 * of riello and steps over the stretches it does not keep. resetAll runs on every constructor call
 * and zeroes the buffers and riello for every user at once. copyToBuffer and toJavaString move
 * text between Java strings and zero-terminated char buffers, and toUnsigned widens a signed byte
 * to 0..255.
 */
package talbeno;

/**
 *  holder of static UPS data fields
 */
public class CRielloData {


    /**
     *  Riello specific info
     */
        public static class CRiello {
                /**
                 * parseFrame fills this from frame byte 16, widened through toUnsigned so it lies
                 * in 0..255; errorCode below takes byte 17 the same way.
                 */
                short sequence;
                public short errorCode;
                /**
                 * Each array length here is also the number of frame bytes parseFrame copies into
                 * it, so resizing one shifts the frame offset of every later field.
                 */
                char modelName[] = new char[30];
                char vendorName[] = new char[30];
                public char firmwareVersion[] = new char[30];
                /**
                 * payload takes frame bytes 112 to 217, reserved1 starts at 318 and reserved2 at
                 * 374.
                 */
                byte
                        payload[] = new byte[106],
                        reserved1[] = new byte[6],
                        reserved2[] = new byte[8];
                /**
                 * flags takes frame bytes 416 to 419, checksum 432 to 443, reserved3 496 to 503
                 * and config 674 to 685, the last bytes parseFrame reads.
                 */
                public byte
                        flags[] = new byte[4],
                        checksum[] = new byte[12],
                        reserved3[] = new byte[8],
                        config[] = new byte[12];
                /**
                 * serialNumber starts at frame byte 218 and description at 444; alarmText,
                 * statusText and inputName follow one another from 504 to 553.
                 */
                public char serialNumber[] = new char[14],
                        description[] = new char[42],
                        alarmText[] = new char[18],
                        statusText[] = new char[18],
                        inputName[] = new char[14];
                /**
                 * outputName, timeStamp and comment are copied back to back from frame byte 594 to
                 * 635.
                 */
                char
                        hardwareRevision[] = new char[14],
                        manufactureDate[] = new char[14],
                        location[] = new char[20],
                        owner[] = new char[20],
                        phoneNumber[] = new char[12],
                        outputName[] = new char[18],
                        timeStamp[] = new char[12],
                        comment[] = new char[12] ;
        }


    /**
     *  UPS shutdown status
     */
    public static class CUPSShutStatus {
        long timestamp;

        int status;
    }

    /**
     *  monitor info for a remote client
     */
    public static class CRemote {
        byte flagByte;
        short remotePort;
        byte remoteState;
        char remoteId[] = new char[20],
                remoteAddress[] = new char[20],
                remoteDescription[] = new char[30],
                remoteSerial[] = new char[16],
                remoteModel[] = new char[20];
        int remoteTimeout, remoteRetries;
        public int remoteCount;    }

    /**
     *  command frame
     */
    static char frameBuffer[] = new char[20];

    /**
     *  ups name
     */
    static public char nameBuffer[] = new char[20];
    /**
     *  location
     */
    static char locationBuffer[] = new char[30];
    /**
     *  battery charge
     */
    static public short batteryStatus;
    /**
     *  model name
     */
    static public char modelBuffer[] = new char[16];
    static public char vendorBuffer[] = new char[20];
    /**
     *  shutdown delay time for computer
     */
    static short shutdownDelay;
    static char commandBuffer[] = new char[30];
    static char responseBuffer[] = new char[30];
    static char statusBuffer[] = new char[30];
    /**
     *  error number of last received status frame
     */
    static public int lastError;
    /**
     *  riello specific info
     */
    public static CRiello riello = new CRiello();
    /**
     *  The ups-specific shutdown status
     */
    public static CUPSShutStatus shutStatus = new CUPSShutStatus();
    /**
     *  monitor info remote client
     */
    public static CRemote remote = new CRemote();
    /**
     *  Constructor for the CRielloData object
     */
    public CRielloData() {
        // Clears the static data shared by all instances, so creating a second instance also wipes
        // anything already parsed.
        resetAll();
    }
    /**
     *  initialize everything
     */
        private static void resetAll() {
                // Sets every static buffer and counter and every field of riello to zero;
                // shutStatus and remote are left as they are.
                int j;
                for (j = 0; j < frameBuffer.length; j++) {
                        frameBuffer[j] = 0;
                }
                for (j = 0; j < nameBuffer.length; j++) {
                        nameBuffer[j] = 0;
                }
                for (j = 0; j < locationBuffer.length; j++) {
                        locationBuffer[j] = 0;
                }
                batteryStatus = 0;
                for (j = 0; j < modelBuffer.length; j++) {
                        modelBuffer[j] = 0;
                }
                for (j = 0; j < vendorBuffer.length; j++) {
                        vendorBuffer[j] = 0;
                }
                shutdownDelay = 0;
                for (j = 0; j < commandBuffer.length; j++) {
                        commandBuffer[j] = 0;
                }
                for (j = 0; j < responseBuffer.length; j++) {
                        responseBuffer[j] = 0;
                }
                for (j = 0; j < statusBuffer.length; j++) {
                        statusBuffer[j] = 0;
                }
                lastError = 0;
                riello.sequence = 0;
                riello.errorCode = 0;
                for (j = 0; j < riello.modelName.length; j++) {
                        riello.modelName[j] = 0;
                }
                for (j = 0; j < riello.vendorName.length; j++) {
                        riello.vendorName[j] = 0;
                }
                for (j = 0; j < riello.firmwareVersion.length; j++) {
                        riello.firmwareVersion[j] = 0;
                }
                for (j = 0; j < riello.payload.length; j++) {
                        riello.payload[j] = 0;
                }
                for (j = 0; j < riello.serialNumber.length; j++) {
                        riello.serialNumber[j] = 0;
                }
                for (j = 0; j < riello.hardwareRevision.length; j++) {
                        riello.hardwareRevision[j] = 0;
                }
                for (j = 0; j < riello.manufactureDate.length; j++) {
                        riello.manufactureDate[j] = 0;
                }
                for (j = 0; j < riello.reserved1.length; j++) {
                        riello.reserved1[j] = 0;
                }
                for (j = 0; j < riello.location.length; j++) {
                        riello.location[j] = 0;
                }
                for (j = 0; j < riello.reserved2.length; j++) {
                        riello.reserved2[j] = 0;
                }
                for (j = 0; j < riello.owner.length; j++) {
                        riello.owner[j] = 0;
                }
                for (j = 0; j < riello.flags.length; j++) {
                        riello.flags[j] = 0;
                }
                for (j = 0; j < riello.phoneNumber.length; j++) {
                        riello.phoneNumber[j] = 0;
                }
                for (j = 0; j < riello.checksum.length; j++) {
                        riello.checksum[j] = 0;
                }
                for (j = 0; j < riello.description.length; j++) {
                        riello.description[j] = 0;
                }
                for (j = 0; j < riello.reserved3.length; j++) {
                        riello.reserved3[j] = 0;
                }
                for (j = 0; j < riello.alarmText.length; j++) {
                        riello.alarmText[j] = 0;
                }
                for (j = 0; j < riello.statusText.length; j++) {
                        riello.statusText[j] = 0;
                }
                for (j = 0; j < riello.inputName.length; j++) {
                        riello.inputName[j] = 0;
                }
                for (j = 0; j < riello.outputName.length; j++) {
                        riello.outputName[j] = 0;
                }
                for (j = 0; j < riello.timeStamp.length; j++) {
                        riello.timeStamp[j] = 0;
                }
                for (j = 0; j < riello.comment.length; j++) {
                        riello.comment[j] = 0;
                }
                for (j = 0; j < riello.config.length; j++) {
                        riello.config[j] = 0;
                }
        }
    /**
     *  parse (raw) RielloUPS-message and update UPS-data
     *
     *@param  inFrame  input frame
     *@return          always 0
     */
    static int parseFrame(byte inFrame[]) {
        // Running read offset: every copy loop advances it by its array length and each skip by 1,
        // 2 or 4, so the order of the steps fixes the frame layout. The last byte read is at
        // offset 685, so inFrame needs at least 686 bytes. A shorter frame throws
        // ArrayIndexOutOfBoundsException after the earlier fields have already been overwritten.
        int x = 16;
        riello.sequence = toUnsigned(inFrame[x++]);
        riello.errorCode = toUnsigned(inFrame[x++]);
        // The byte-typed loop counters work only while every array stays at 127 elements or fewer;
        // the largest, payload, has 106. Casting a byte to char sign-extends it, so frame bytes
        // above 127 become chars from 0xFF80 up.
        for (byte j = 0; j < riello.modelName.length; j++) {
            riello.modelName[j] = (char) inFrame[x++];
        }
        // After modelName x is 48; these four bytes are skipped, so vendorName starts at 52.
        x += 4;
        for (byte j = 0; j < riello.vendorName.length; j++) {
            riello.vendorName[j] = (char) inFrame[x++];
        }
        for (byte j = 0; j < riello.firmwareVersion.length; j++) {
            riello.firmwareVersion[j] = (char) inFrame[x++];
        }
        for (byte j = 0; j < riello.payload.length; j++) {
            riello.payload[j] = (byte) inFrame[x++];
        }
        for (byte j = 0; j < riello.serialNumber.length; j++) {
            riello.serialNumber[j] = (char) inFrame[x++];
        }

        // x is 232 here, so hardwareRevision starts at 234. After it and manufactureDate x is 262,
        // and the 28 two-byte skips that follow bring it to 318.
        x += 2;
        for (byte j = 0; j < riello.hardwareRevision.length; j++) {
            riello.hardwareRevision[j] = (char) inFrame[x++];
        }
        for (byte j = 0; j < riello.manufactureDate.length; j++) {
            riello.manufactureDate[j] = (char) inFrame[x++];
        }
        x += 2;
        x += 2;

        x += 2;
        x += 2;

        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;

        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;

        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;

        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        for (byte j = 0; j < riello.reserved1.length; j++) {
            riello.reserved1[j] = (byte) inFrame[x++];
        }
        for (byte j = 0; j < riello.location.length; j++) {
            riello.location[j] = (char) inFrame[x++];
        }
        // From 344, these fifteen two-byte skips bring x to 374.
        x += 2;

        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;

        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;

        x += 2;
        x += 2;
        x += 2;
        x += 2;
        for (byte j = 0; j < riello.reserved2.length; j++) {
            riello.reserved2[j] = (byte) inFrame[x++];
        }
        for (byte j = 0; j < riello.owner.length; j++) {
            riello.owner[j] = (char) inFrame[x++];
        }
        // Seven two-byte skips take x from 402 to 416.
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        for (byte j = 0; j < riello.flags.length; j++) {
            riello.flags[j] = (byte) inFrame[x++];
        }
        for (byte j = 0; j < riello.phoneNumber.length; j++) {
            riello.phoneNumber[j] = (char) inFrame[x++];
        }
        for (byte j = 0; j < riello.checksum.length; j++) {
            riello.checksum[j] = (byte) inFrame[x++];
        }
        for (byte j = 0; j < riello.description.length; j++) {
            riello.description[j] = (char) inFrame[x++];
        }

        // Ten single-byte skips take x from 486 to 496.
        x++;
        x++;
        x++;
        x++;

        x++;
        x++;
        x++;
        x++;

        x++;
        x++;
        //reserved
        for (byte j = 0; j < riello.reserved3.length; j++) {
            riello.reserved3[j] = (byte) inFrame[x++];
        }
        for (byte j = 0; j < riello.alarmText.length; j++) {
            riello.alarmText[j] = (char) inFrame[x++];
        }
        for (byte j = 0; j < riello.statusText.length; j++) {
            riello.statusText[j] = (char) inFrame[x++];
        }
        for (byte j = 0; j < riello.inputName.length; j++) {
            riello.inputName[j] = (char) inFrame[x++];
        }

        // From 554 the skips up to outputName total 40 bytes, so outputName starts at 594.
        x++;
        x++;
        x++;
        x++;

        x++;
        x++;
        x++;
        x++;

        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;

        x++;
        x++;
        x += 2;
        x += 2;
        x++;
        x++;
        x++;
        x++;
        x++;
        x++;
        x++;
        x++;
        x++;
        x++;
        x += 2;
        x += 2;
        x += 2;
        for (byte j = 0; j < riello.outputName.length; j++) {
            riello.outputName[j] = (char) inFrame[x++];
        }
        for (byte j = 0; j < riello.timeStamp.length; j++) {
            riello.timeStamp[j] = (char) inFrame[x++];
        }
        for (byte j = 0; j < riello.comment.length; j++) {
            riello.comment[j] = (char) inFrame[x++];
        }

        // Nineteen two-byte skips take x from 636 to 674.
        x += 2;
        x += 2;

        x += 2;
        x += 2;

        x += 2;
        x += 2;

        x += 2;
        x += 2;

        x += 2;
        x += 2;

        x += 2;
        x += 2;

        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        x += 2;
        for (byte j = 0; j < riello.config.length; j++) {
            riello.config[j] = (byte) inFrame[x++];
        }




        // The result carries no information about the frame; a failed parse shows up only as an
        // exception.
        return 0;
    }
    /**
     *  copies a string into a char buffer, terminated by a 0 char if it fits
     *
     *@param  target  the destination buffer
     *@param  source  the data in string format
     */
        static void copyToBuffer(char target[], String source) {
                // Copies each char of source from index 0, then writes a 0 after it. For a 20-char
                // target and "ABC", indexes 0 to 3 become A, B, C, 0 and the rest keep their old
                // contents.
                try {
                        char src[] = source.toCharArray();
                        int j;
                        for (j = 0; j < src.length; j++) {
                                target[j] = src[j];
                        }
                        // If source fills the target exactly, this write throws and the exception
                        // is swallowed, leaving no terminator. A longer source is cut at
                        // target.length chars the same way.
                        target[j] = 0;
                } catch (IndexOutOfBoundsException ex) {
                }
        }
        /**
        *  standard char-frame to java string conversion (stop at 0-byte)
        *
        *@param  source  the 0-terminated char buffer
        *@return         The javaString value
        */
        static String toJavaString(char source[]) {
                // Counts chars up to the first 0 or the array end; {'U','P','S',0,'x'} gives
                // "UPS", and a buffer with no 0 converts whole.
                int i = 0;
                for (int j = 0; j < source.length && source[j] != 0; j++) {
                        i++;
                }
                return new String(source, 0, i);
        }
        /**
     *  Converts one-byte value in byte to short.
     *
     *@param  b  the byte to convert
     *@return    the unsigned value of the byte
     */
    private static short toUnsigned(byte b) {
        // Adds 256 to negative bytes: -1 gives 255 and -128 gives 128, while 0..127 stay as they
        // are.
        return (short) (b < 0 ? b + 256 : b);

    }
}
