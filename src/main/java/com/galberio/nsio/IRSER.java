/*
 * Drives a serial link to addressed nodes in tools.components and to a rack unit. Frames are an
 * address byte, a command byte and a hex-ASCII payload. Each request first goes through setFrame,
 * which records the expected reply length and the node address. readFrame then finds the echoed
 * command byte in the incoming bytes, copies exactly that many bytes and passes them to
 * handleFrame. handleFrame decodes the hex fields into the node's IRMSComponent or into
 * IRACKComponent.instance. The timeout callback in commStatus reads the same address and flags to
 * mark nodes offline.
 */
package com.galberio.nsio;

import Io.IRACKComponent;
import Io.IRMSComponent;
import Io.IRMSTools;

import java.io.BufferedInputStream;
import java.io.PrintStream;

public class IRSER extends Protocol
{
    /**
     * Static, so all instances share one reference and each constructor call replaces it; the
     * commStatus listener below instead captures the constructor's own final parameter.
     */
    private static IRMSTools tools;

    public IRSER(String portName, PrintStream output,final IRMSTools tools, int serialType)
        throws SerialException
    {
        this.tools = tools;
        initialized = false;
        buffer=new byte[200];
        commandPending = false;
        length = 0;
        address = 0;
        // serialType 1 selects SerialSerialio, 0 selects Serial and any other value Serial98, each
        // given this object as its protocol.
        if(serialType==1)
           serial = new SerialSerialio(portName, 1200, true, this, output, 20,10,true);
        else
           if(serialType==0)   
                serial = new Serial(portName, 1200, 8, 1, 0, true, this, output, 20,10,true);
           else serial = new Serial98(portName, 1200, 8, 1, 0, true, this, output, 20,10,true);
        commStatus = new CommStatus() {

            public final void onDisconnected()
            {
                System.out.println("Timeout!");
                // A timeout while a set or configure command is pending only clears the flag, so
                // the node keeps its connected state; otherwise the node from the last setFrame is
                // marked disconnected, and rack frames (address 77) take the address > 7 branch.
                if(!commandPending)
                {
                    if(address > 7)
                    {
                        IRACKComponent.instance.connected = false;
                    } else
                    {
                        tools.components[address].connected = false;
                    }
                } else
                {
                    commandPending = false;
                }
                initialized = false;
            }

            public final void onConnected()
            {
            }

        };
    }

    /**
     * Must run before the frame is sent, since readFrame waits for length bytes and handleFrame
     * and the timeout use address. frame[0] is signed: for i + 133 with i from 0 to 7 it holds i -
     * 123, and (i - 123 - 133) & 0x7f gives back i, while the rack byte -46 gives 77.
     */
    private void setFrame(byte frame[], int len)
    {
        length = len;
        address = frame[0] - 133 & 0x7f;
    }

    // Returns 0 when a complete reply was handled, 1 when more data is needed, 2 on error.
    @Override
    public final int readFrame(byte request[], BufferedInputStream input)
    {
        boolean found = false;
        int pos = 0,i=0;
        try
        {
            try
            {
                // firstRead is false only before the first call and right after a complete reply;
                // otherwise the stream is rewound so all bytes since the mark are rescanned, and a
                // failed reset is ignored.
                if(firstRead)
                    input.reset();
                else
                    firstRead = true;
            }
            catch(Exception ignored) { }
            // The 500-byte mark is what lets later calls rewind and rescan input that has
            // accumulated since the last complete reply.
            input.mark(500);
            if(input.available() == 0)
                return 1;
            do
            {
                // Reached on the iteration after a match, once at least one more byte is buffered;
                // it only compares counts and consumes nothing.
                if(found)
                {
                    do
                    {
                        // More bytes than the rest of the frame can hold: the reply is rejected
                        // with 2.
                        if(input.available() > length - 2)
                            return 2;
                        // The reply counts as complete once the bytes left after the match are two
                        // short of the expected length; the read below then copies length
                        // bytes starting at pos.
                        if(input.available() == length - 2)
                        {
                            // Example with length 22: a match at index 5 gives pos 4, the reply is
                            // complete when 20 bytes follow index 5, and bytes 4 to 25 are copied.
                            input.reset();
                            // Clearing firstRead makes the next call start on fresh input instead
                            // of rewinding to this mark.
                            firstRead = false;
                            input.skip(pos);
                            input.read(buffer, 0, length);
                            commStatus.onConnected();
                            handleFrame(request, buffer);
                            return 0;
                        }
                    } while(false);
                    // Too few bytes yet; the next call rewinds and rescans.
                    return 1;
                }
                // Compares each byte with the request's command byte; pos becomes the index just
                // before the matching byte.
                if(input.read() == request[1])
                {
                    found = true;
                    pos = i - 1;
                }
                i++;
            } while(input.available() != 0);
            // Input ran out before a match, or right at the matched byte: wait for more.
            return 1;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Queries node i with three commands in order, each preceded by setFrame so that readFrame
     * waits for 74, 22 and 46 bytes. Any exception zeroes the node's readings and shows it
     * offline, including the one thrown when the first reply did not set initialized.
     */
    public final void initialize(int i)
    {
        try
        {
            byte frame[] = {
                (byte)(i + 133), 51
            };
            setFrame(frame, 74);
            send(frame);
            // initialized is set only when handleFrame decodes a 51 reply, so false here means
            // that reply was not handled; the thrown exception only routes control into the catch.
            if(!initialized)
                throw new NullPointerException();
            frame = (new byte[] {
                (byte)(i + 133), 63
            });
            setFrame(frame, 22);
            send(frame);
            frame = (new byte[] {
                (byte)(i + 133), 86
            });
            setFrame(frame, 46);
            send(frame);
        }
        catch(Exception e)
        {
            tools.components[i].blackoutA = true;
            tools.components[i].blackoutB = true;
            tools.components[i].voltageA = 0;
            tools.components[i].voltageB = 0;
            tools.components[i].frequencyA = 0.0D;
            tools.components[i].frequencyB = 0.0D;
            tools.components[i].currentThreshold = 0;
            tools.components[i].holeThreshold = 0;
            tools.components[i].infoText = "";
            tools.components[i].showOffline();
        }
    }

    // Decodes the reply to the given request frame.
    private String handleFrame(byte request[], byte response[])
    {
        // The branch is chosen by the request's command byte; payload fields start at response
        // offset 2 and are read as hex digit pairs. The method always returns the empty string.
        if(request[1] == 65)
        {
            IRACKComponent.instance.connected = true;
            System.out.println(new String(response));
            // Rack readings come from words 0, 1, 2, 4 and 5; all but word 4 are scaled by fixed
            // factors and truncated to int.
            IRACKComponent.instance.inputVoltage = (int)(1.41D * (double)readWord(response, 0));
            IRACKComponent.instance.inputCurrent = (int)(0.40000000000000002D * (double)readWord(response, 1));
            IRACKComponent.instance.outputVoltage = (int)(1.41D * (double)readWord(response, 2));
            IRACKComponent.instance.load = readWord(response, 4);
            IRACKComponent.instance.outputCurrent = (int)(0.40000000000000002D * (double)readWord(response, 5));
        } else
        if(request[1] == 63)
        {
            // -46 is the address byte of the rack unit
            if(request[0] == -46)
            {
                System.out.println(new String(response));
                // Bits 0 and 1 of word 0 give the two line faults, the same bits of word 1 the
                // output faults; for example, word 0 = 3 sets both line faults.
                IRACKComponent.instance.lineAFault = (readWord(response, 0) & 1) == 1;
                IRACKComponent.instance.lineBFault = (readWord(response, 0) & 2) == 2;
                IRACKComponent.instance.outputFaultA = (readWord(response, 1) & 1) == 1;
                IRACKComponent.instance.outputFaultB = (readWord(response, 1) & 2) == 2;
                IRACKComponent.instance.statusCode = readWord(response, 2);
            } else
            {
                System.out.println(new String(response));
                System.out.println("HoleA " + readWord(response, 0));
                System.out.println("HoleB " + readWord(response, 1));
                System.out.println("StatusLine " + readWord(response, 2));
                System.out.println("StatusOut " + readWord(response, 3));
                System.out.println("Sfasamento " + readWord(response, 4) * 11);
                // phaseShift is word 4 times 11, except that a raw 1 counts as 0; for example, raw
                // 15 gives 165, which is above the 160 limit below.
                if(readWord(response, 4) == 1)
                    tools.components[address].phaseShift = 0;
                else
                    tools.components[address].phaseShift = readWord(response, 4) * 11;
                tools.components[address].blackoutB = (readWord(response, 2) & 2) == 2;
                tools.components[address].blackoutA = (readWord(response, 2) & 1) == 1;
                // Status priority: blackout A gives 1, blackout B 2, a phase shift above 160 gives
                // 3, else 0; with both blackouts set, status is 1.
                int status = 0;
                if(tools.components[address].blackoutA)
                    status = 1;
                else
                if(tools.components[address].blackoutB)
                    status = 2;
                else
                if(tools.components[address].phaseShift > 160)
                    status = 3;
                IRMSComponent component = tools.components[address];
                component.status = status;
                switch(status)
                {
                case 0: // '\0'
                    tools.components[address].statusText = "Input lines OK";
                    break;

                // Handles status 1.
                default:
                    tools.components[address].statusText = "Blackout A";
                    break;

                case 2: // '\002'
                    tools.components[address].statusText = "Blackout B";
                    break;

                case 3: // '\003'
                    tools.components[address].statusText = "Phase shift " + tools.components[address].phaseShift + "\u00c2\u00b0";
                    break;
                }
                System.out.println("Threshold I: " + readDoubleWord(response, 5));
                System.out.println("Hole threshold: " + readWord(response, 7));
                // currentThreshold joins words 5 and 6 (offsets 12 to 15) into one 16-bit value;
                // holeThreshold is word 7.
                tools.components[address].currentThreshold = readDoubleWord(response, 5);
                tools.components[address].holeThreshold = readWord(response, 7);
                tools.components[address].refresh(true);
            }
        } else
        if(request[1] == 86)
        {
            String s = new String(response);
            System.out.println(s);
            String s2 = "";
            // Twenty hex pairs from offsets 2 to 41 become the info text, one character per pair.
            for(int i = 2; i < 42; i += 2)
            {
                System.out.print((char)hexPairToByte(response[i], response[i + 1]));
                s2 = s2 + (char)hexPairToByte(response[i], response[i + 1]);
            }

            System.out.println("");
            try
            {
                tools.components[address].infoText = s2;
            }
            catch(Exception ignored) { }
        } else
        if(request[1] == 51)
        {
            tools.components[address].setVisible(true);
            tools.components[address].connected = true;
            serial.portId.getName();
            System.out.println(new String(response));
            // Voltages are the 16-bit values at words 0-1 and 2-3 times 0.12, truncated; for
            // example, 1833 gives 219.
            tools.components[address].voltageA = (int)(0.12D * (double)readDoubleWord(response, 0));
            tools.components[address].voltageB = (int)(0.12D * (double)readDoubleWord(response, 2));
            try
            {
                // Integer division, so 5000 gives 50; a zero count throws ArithmeticException and
                // the catch stores 0.0.
                tools.components[address].frequencyA = 250000 / readDoubleWord(response, 4);
            }
            catch(Exception e)
            {
                tools.components[address].frequencyA = 0.0D;
            }
            try
            {
                tools.components[address].frequencyB = 250000 / readDoubleWord(response, 6);
            }
            catch(Exception e)
            {
                tools.components[address].frequencyB = 0.0D;
            }
            // Channel i reads three hex pairs (24 bits) from word 8 + 3i, so channel 0 uses
            // offsets 18 to 23 and channel 7 offsets 60 to 65, just before the masks at 66 to 69.
            // A set bit i in the pair at 66 gives mode 0; otherwise bit i of the pair at 68 gives
            // mode 1 or 2.
            for(int i = 0; i < 8; i++)
            {
                int offBit = hexPairToByte(response[66], response[67]) >> i & 1;
                int modeBit = hexPairToByte(response[68], response[69]) >> i & 1;
                int pos = 8 + i * 3;
                // The value is sqrt(raw) * 31 / 200 truncated to int and then divided by 10 when
                // passed; for example, raw 40000 gives 31, passed as 3.1.
                float value = (int)(Math.sqrt((hexPairToByte(response[2 + (pos << 1)], response[2 + (pos << 1) + 1]) << 16) + (hexPairToByte(response[2 + (pos << 1) + 2], response[2 + (pos << 1) + 3]) << 8) + hexPairToByte(response[2 + (pos << 1) + 4], response[2 + (pos << 1) + 5])) * 31D / 200D);
                if(offBit == 0)
                    tools.components[address].setChannel(i, modeBit + 1, value / 10F);
                else
                    tools.components[address].setChannel(i, 0, value / 10F);
            }

            // Set last, so initialized changes only when the whole 51 reply was decoded without
            // throwing.
            initialized = true;
        } else
        {
            System.out.println(new String(response));
        }
        return "";
    }

    /**
     * Rack query frames carry no checksum and expect a 2-byte reply; flag selects command 102
     * instead of 70.
     */
    public final byte[] buildStatusQuery(boolean flag)
    {
        byte command = 70;
        if(flag)
            command = 102;
        byte frame[] = {
            -46, command
        };
        setFrame(frame, 2);
        return frame;
    }

    /**
     * Same frame as buildStatusQuery, with command 103 when flag is set and 71 otherwise.
     */
    public final byte[] buildAltStatusQuery(boolean flag)
    {
        byte command = 71;
        if(flag)
            command = 103;
        byte frame[] = {
            -46, command
        };
        setFrame(frame, 2);
        return frame;
    }

    /**
     * Ten bytes: address, command, two hex digits each of first and second, then four checksum
     * digits. commandPending makes a timeout on this command leave the node's connected state as
     * it is.
     */
    public final byte[] buildSetLimits(int i, byte first, byte second)
    {
        byte frame[] = {
            (byte)(i + 133), 97, highNibbleToHex(first), lowNibbleToHex(first), highNibbleToHex(second), lowNibbleToHex(second), 0, 0, 0, 0
        };
        appendChecksum(frame);
        System.out.println(new String(frame));
        setFrame(frame, 2);
        commandPending = true;
        return frame;
    }

    /**
     * Sixteen bytes: address, command, two hex digits of value, four each for the low 16 bits of
     * first and second, then the checksum; commandPending is set as in buildSetLimits.
     */
    public final byte[] buildConfigure(int i, byte value, int first, int second)
    {
        byte firstHex[] = toHex4(first);
        byte secondHex[] = toHex4(second);
        byte frame[] = {
            (byte)(i + 133), 114, highNibbleToHex(value), lowNibbleToHex(value), firstHex[0], firstHex[1], firstHex[2], firstHex[3], secondHex[0], secondHex[1], secondHex[2],
            secondHex[3], 0, 0, 0, 0
        };
        appendChecksum(frame);
        System.out.println(new String(frame));
        setFrame(frame, 2);
        commandPending = true;
        return frame;
    }

    /**
     * Eight bytes: address, command, two hex digits of value, then the checksum; unlike the set
     * commands it leaves commandPending unchanged.
     */
    public final byte[] buildRequest(int i, byte value)
    {
        byte frame[] = {
            (byte)(i + 133), 110, highNibbleToHex(value), lowNibbleToHex(value), 0, 0, 0, 0
        };
        appendChecksum(frame);
        System.out.println(new String(frame));
        setFrame(frame, 2);
        return frame;
    }

    /**
     * Word i is the hex pair at offset 2 + 2i, so word 0 is bytes 2 and 3 and the first two bytes
     * are skipped.
     */
    private int readWord(byte data[], int i)
    {
        return hexPairToByte(data[2 + (i << 1)], data[2 + (i << 1) + 1]);
    }

    /**
     * Word i is the high byte and word i + 1 the low byte; for example, "01F4" at offset 2 gives
     * 0x01F4 = 500.
     */
    private int readDoubleWord(byte data[], int i)
    {
        return (hexPairToByte(data[2 + (i << 1)], data[2 + (i << 1) + 1]) << 8) + hexPairToByte(data[2 + (i << 1) + 2], data[2 + (i << 1) + 3]);
    }

    /**
     * Bytes at or above 'A' are taken as letters (minus 55, so 'A' is 10), others as digits (minus
     * 48); for example, "F4" gives 15 * 16 + 4 = 244.
     */
    private static int hexPairToByte(byte high, byte low)
    {
        byte highValue = 0;
        if('A' <= high)
            highValue = (byte)(high - 55);
        else
            highValue = (byte)(high - 48);
        byte lowValue = 0;
        if('A' <= low)
            lowValue = (byte)(low - 55);
        else
            lowValue = (byte)(low - 48);
        return (highValue << 4) + lowValue;
    }

    /**
     * Maps the six ASCII codes right after '9' to 'A' through 'F', so that 0x30 | nibble becomes a
     * hex letter for nibbles 10 to 15; other bytes pass through unchanged.
     */
    private static byte toHexChar(byte c)
    {
        switch(c)
        {
        default:
            return c;

        case 58: // ':'
            return 65;

        case 59: // ';'
            return 66;

        case 60: // '<'
            return 67;

        case 61: // '='
            return 68;

        case 62: // '>'
            return 69;

        case 63: // '?'
            return 70;
        }
    }

    /**
     * For example, nibble 12 becomes 0x3C, which toHexChar turns into 'C'.
     */
    private byte lowNibbleToHex(byte value)
    {
        byte digit = 0;
        digit = (byte)(value & 0xf);
        digit |= 0x30;
        return toHexChar(digit);
    }

    /**
     * The shift sign-extends negative bytes, but lowNibbleToHex masks to four bits, so 0xA5 gives
     * 'A' here and '5' from lowNibbleToHex.
     */
    private byte highNibbleToHex(byte value)
    {
        return lowNibbleToHex((byte)(value >> 4));
    }

    /**
     * Uses only the low 16 bits, zero-padded to four uppercase hex digits, which toHexChar leaves
     * unchanged; for example, 300 gives "012C".
     */
    private byte[] toHex4(int i)
    {
        byte hex[] = new byte[4];
        String s = Integer.toHexString(i & 0xffff);
        for(; s.length() < 4; s = "0" + s);
        s = s.toUpperCase();
        hex[0] = toHexChar((byte)s.charAt(0));
        hex[1] = toHexChar((byte)s.charAt(1));
        hex[2] = toHexChar((byte)s.charAt(2));
        hex[3] = toHexChar((byte)s.charAt(3));
        return hex;
    }

    /**
     * Sums all bytes but the last as unsigned values and writes the low 16 bits as four hex digits
     * over the last four bytes; the zero placeholders there add nothing. For example,
     * buildRequest(0, 0) sums 133 + 110 + 48 + 48 = 339, giving "0153".
     */
    private void appendChecksum(byte frame[])
    {
        int cs = 0;
        for(int i = 0; i < frame.length - 1; i++)
            cs += frame[i] & 0xff;

        String s = Integer.toHexString(cs & 0xffff);
        for(; s.length() < 4; s = "0" + s);
        s = s.toUpperCase();
        frame[frame.length - 4] = toHexChar((byte)s.charAt(0));
        frame[frame.length - 3] = toHexChar((byte)s.charAt(1));
        frame[frame.length - 2] = toHexChar((byte)s.charAt(2));
        frame[frame.length - 1] = toHexChar((byte)s.charAt(3));
    }

    /**
     * Copy of the latest complete reply, reused by every readFrame call.
     */
    private byte[] buffer;
    /**
     * Expected reply length from the last setFrame; readFrame copies exactly this many bytes.
     */
    private int length;
    /**
     * Node index from the last setFrame, shared by handleFrame and the timeout callback.
     */
    private int address;
    /**
     * Set when a 51 reply is decoded; cleared on every timeout.
     */
    private boolean initialized;
    /**
     * Set by the set and configure builders; cleared by a timeout, which then does not mark the
     * node disconnected.
     */
    private boolean commandPending;

}
