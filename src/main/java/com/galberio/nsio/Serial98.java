/*
 * Variant of Serial that opens the port at fixed settings and reads responses through Buffer98. It
 * declares its own Scheduler, Timeout, scheduler and timeoutThread, which hide the parent's, and
 * overrides every public operation so each reaches its own scheduler; the implicit call to the
 * no-argument Serial constructor creates no parent scheduler. The flow matches Serial: fill the
 * command vectors, call startComm, then send, with the scheduler thread putting sync commands
 * ahead of queued async commands and those ahead of cyclic ones. Each execute wraps the input in a
 * fresh Buffer98 that keeps every received byte so readFrame can rewind freely.
 */
package com.galberio.nsio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

public class Serial98 extends Serial {

  /**
   * Assigned by the Scheduler constructor; execute restarts it through reset2.
   */
  Timeout timeoutThread;
  private Scheduler scheduler;

  /**
   * Ignores baudRate, dataBits, stopBits, parity, rtsInit, timeoutS and retryErrors: the response
   * timeout is 10 ticks, retries are on, and a javax.comm port runs at 1200 baud, 8 data bits, 1
   * stop bit, parity 0 (none) with RTS raised. Any failure becomes a SerialException without a
   * printed trace.
   */
  public Serial98(String portName, int baudRate, int dataBits, int stopBits, int parity, boolean rtsInit, Protocol p, PrintStream logger,
      int phoneCompense, int timeoutS, boolean retryErrors)
      throws SerialException {
    try {
      protocol = p;
      log = logger;
      cycleDelay = 20;
      responseTimeout = 10;
      retryOnError = true;
      log.println("Initializing serial (98) port " + portName + "...");
      if (portName.equals("USB")) {
        USBConnector usb = new USBConnector();
        this.input = usb.getInputStream();
        this.output = usb.getOutputStream();
      } else if (portName.startsWith("NET")) {
        // Passes everything after the "NET" prefix to the connector.
        NETConnector net = new NETConnector(portName.substring(3, portName.length()));
        this.input = net.inStream;
        this.output = net.outStream;
      } else {
        Properties systemValues = System.getProperties();
        systemValues.put("SERIAL_PORT_LIST", portName);
        System.setProperties(systemValues);
        portId = CommPortIdentifier.getPortIdentifier(portName);
        port = (SerialPort) portId.open("New serial i/o", 2000);
        input = port.getInputStream();
        output = port.getOutputStream();
        port.setSerialPortParams(1200, 8, 1, 0);
        port.setRTS(true);        
      }
      log.println("serial init ok");
      scheduler = new Scheduler(input, output, log);
      scheduler.start();
    } catch (Exception e) {
      throw new SerialException("Can't open port " + portName);
    }
  }

  /**
   * Needs a javax.comm port; port stays null for USB and NET.
   */
  @Override
  public final void setRts(boolean rts) {
    port.setRTS(rts);
  }

  @Override
  public final void setDtr(boolean dtr) {
    port.setDTR(dtr);
  }

  @Override
  public final void sendAsync(byte[] command) throws Exception {
    log.println("Async execute: " + new String(command));
    if (started) {
      scheduler.queueAsync(command);
    } else {
      throw new Exception("Cannot execute unscheduled command before protocol start!");
    }
  }

  /**
   * Blocks until this class's scheduler has run the command, which is retried until it succeeds.
   */
  @Override
  public final void sendSync(byte[] command) throws Exception {
    log.println("Sync execute: " + new String(command));
    if (started) {
      scheduler.executeSync(command);
    } else {
      throw new Exception("Cannot execute unscheduled command before protocol start!");
    }
  }

  @Override
  public final void sendSyncOnce(byte[] command) throws Exception {
    log.println("Sync execute (once): " + new String(command));
    if (started) {
      scheduler.executeSyncOnce(command);
    } else {
      throw new Exception("Cannot execute unscheduled command before protocol start!");
    }
  }

  /**
   * The Scheduler copied responseTimeout and the log in the constructor; cycleDelay and
   * retryOnError reach it only through a later startComm.
   */
  @Override
  public final void configure(int phoneCompense, int timeoutS, PrintStream logger, boolean retryErrors) {
    cycleDelay = 20;
    responseTimeout = timeoutS;
    log = logger;
    retryOnError = retryErrors;
  }

  /**
   * Writes the scheduler's package-visible fields directly and clears awaitingStart last, since
   * that is what lets run read the arrays; commands added to the vectors afterwards are not
   * scheduled.
   */
  @Override
  public final void startComm() {
    log.println("Start comm");
    this.started = true;
    byte[][] initCommandsArray = new byte[this.initCommands.size()][];
    byte[][] cyclicCommandsArray = new byte[this.cyclicCommands.size()][];
    int n = 0;
    for (Enumeration e = initCommands.elements(); e.hasMoreElements();) {
      initCommandsArray[n] = (byte[]) e.nextElement();
      n++;
    }
    n = 0;

    for (Enumeration e = cyclicCommands.elements(); e.hasMoreElements();) {
      cyclicCommandsArray[n] = (byte[]) e.nextElement();
      n++;
    }
    this.scheduler.initCommands = initCommandsArray;
    this.scheduler.cyclicCommands = cyclicCommandsArray;
    this.scheduler.cycleDelay = this.cycleDelay;
    this.scheduler.retryOnError = this.retryOnError;
    awaitingStart = false;
  }

  /**
   * Stops the scheduler loop and the Timeout thread through the two flags; only a javax.comm port
   * is closed, and the USB and NET streams are not touched here.
   */
  @Override
  public final void close() {
    started = false;
    connected = false;
    log.println("Closing serial port");
    if (port != null) {
      port.close();
    }
  }

  //Thread-Klasse zum Abwickeln der seriellen Kommunikation
  class Scheduler extends Thread {

    private Vector<byte[]> unsentCommands = new Vector<byte[]>();
    private InputStream input;
    private OutputStream output;
    /**
     * Handshake flag between the sending caller and run: raised by executeSync or executeSyncOnce,
     * cleared by run after the command has executed.
     */
    private boolean syncPending = false;
    private boolean runOnce;
    private boolean idle = false;
    private byte[] syncCommand;
    private PrintStream log;
    /**
     * Written by startComm before awaitingStart is cleared; null until then.
     */
    byte[][] initCommands;
    byte[][] cyclicCommands;
    int cycleDelay;
    boolean retryOnError;

    /**
     * Sets connected before starting the Timeout thread, whose loop runs only while it is true;
     * the limit is the 10 ticks set in the constructor.
     */
    Scheduler(InputStream in, OutputStream out, PrintStream logger) {
      this.input = in;
      this.output = out;
      this.log = logger;
      connected = true;
      timeoutThread = new Timeout(responseTimeout);
      timeoutThread.start();
    }

    /**
     * Adding and taking share one lock on the queue; null means take the oldest, which run does
     * only after seeing the queue non-empty.
     */
    private byte[] queueOrNext(byte[] newCommand) {
      synchronized (unsentCommands) {
        if (newCommand == null) { //next command from queue
          byte[] next = unsentCommands.elementAt(0);
          unsentCommands.removeElementAt(0);
          return next;
        } else { //queue new cmd
          unsentCommands.addElement(newCommand);
          return null;
        }
      }
    }

    public final void queueAsync(byte[] command) {
      queueOrNext(command);
    }

    /**
     * synchronized lets one sync caller wait at a time; it polls every 100 ms until run clears
     * syncPending.
     */
    public final synchronized void executeSync(byte[] command) throws InterruptedException {
      runOnce = false;
      this.syncPending = true;
      this.syncCommand = command;
      while (this.syncPending) {
        Thread.sleep(100);
      }
    }

    public final synchronized void executeSyncOnce(byte[] command) throws InterruptedException {
      runOnce = true;
      this.syncPending = true;
      this.syncCommand = command;
      while (this.syncPending) {
        Thread.sleep(100);
      }
    }

    @Override
    public void run() {

      try {
        // Echoes bytes the device sends on connecting, masked to 7 bits, until a 600 ms pause
        // brings no more; any error just ends the echo.
        Thread.sleep(600);
        System.out.print("PnP String: ");
        if (this.input.available() == 0) {
          System.out.println("n/a");
        } else {
          do {
            for (int i = 0; i < this.input.available(); i++) {
              System.out.print((char) (this.input.read() & 0x7f)); //clear first bit typically holding parity
            }
            Thread.sleep(600);
          } while (this.input.available() > 0); //steadily reading data until buffer remains empty
        }
      } catch (Exception e) {
      }

      //First STUFF to do:
      while (awaitingStart) { //awaiting start, executing first command
        // After startComm clears awaitingStart, execute(null) runs once, only listening for a
        // frame; the do-while exits because the flag stays false. If startComm ran before this
        // point, the step is skipped.
        int status = 1;
        do {
          while (awaitingStart) {  //wait for start
            try {
              Thread.sleep(100);  //short pause preventing the thread from endless looping
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          log.println("Executing: null");
          status = this.execute(null);
          try {
            Thread.sleep(100);  //short pause between error-prone calls
          } catch (Exception e) {
            e.printStackTrace();
          }
        } while (status != 0 && awaitingStart); //Loop until first command has been sent or awaitingStart is false
      }

      //Second Stuff:
      commandIndex = 0;
      // A failure sets commandIndex to -1 and the increment below makes it 0, so the list
      // restarts: with commands A, B, C, a failure on C reruns A, B, C. Ends only after all
      // succeed in one pass.
      while (commandIndex < this.initCommands.length) {
        log.println("Executing: " + new String(this.initCommands[commandIndex]));
        if (this.execute(this.initCommands[commandIndex]) != 0) {
          commandIndex = -1; //Stuff not executed, start over...
        }        
        commandIndex++;
      }

      //Main Loop:
      int activeCmd = 0;  //pointer to cyclicCommands array for scheduled commands
      // Each pass picks one step in this order: a pending sync command, an idle wait when nothing
      // is scheduled, the next cyclic command when the async queue is empty, otherwise the oldest
      // async command.
      while (started) {
        if (this.syncPending) {
          log.println("Executing: " + new String(this.syncCommand));
          if (runOnce) {
            if (this.execute(this.syncCommand) != 0) {
              protocol.notifyTimeout();
              log.println("Unscheduled sync command error, ignoring");
            }
          } else {
            while (this.execute(this.syncCommand) != 0) {
              protocol.notifyTimeout();
              log.println("Unscheduled sync command error, retrying");
            }
          }
          this.syncPending = false;
        } else if (this.unsentCommands.isEmpty() && this.cyclicCommands.length == 0) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
          } //endless idle loop as soon as we have no more commands to handle
        } else if (this.unsentCommands.isEmpty()) {
          try {
            Thread.sleep(cycleDelay);  //short pause between cyclic commands
          } catch (InterruptedException e) {
          }
          log.println("Executing: " + new String(this.cyclicCommands[activeCmd]));
          if (this.execute(this.cyclicCommands[activeCmd]) != 0) {
            if (this.retryOnError) {
              protocol.notifyTimeout();
            }
            log.println("Scheduled command error, ignoring");
          }
          // With two cyclic commands activeCmd alternates 0, 1, 0; a failure is logged and the
          // cycle moves on.
          activeCmd = (activeCmd + 1) % this.cyclicCommands.length; //Increase position and re-wind to 0 after the last command
        } else {
          byte[] cmd = queueOrNext(null);
          log.println("Executing: " + new String(cmd));
          while (this.execute(cmd) != 0) {
            protocol.notifyTimeout();
            log.println("Unscheduled async command error, retrying");
          }
        }
      }
    }

    /**
     * Returns 0 on success, 1 on timer expiry or any exception, otherwise readFrame's own status;
     * callers treat every non-zero result as failure. The timer is reset before the write, so it
     * covers the write and the wait.
     */
    private int execute(byte[] command) {
      try {
        timeoutThread.reset2();
        if (command != null) {
          this.output.write(command);
        }
        // A fresh Buffer98 per call starts empty, so rewinds inside readFrame cannot reach bytes
        // taken by an earlier call.
        Buffer98 responseInput = new Buffer98(this.input);
        int status = 1;
        do {
          try {
            Thread.sleep(20);  //short pause between receive checks
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (timeoutThread.isExpired()) {
            return 1;  //error status
          } else {
            status = protocol.readFrame(command, responseInput);
          }
        } while (status == 1); //waiting for command completion --> command response frame, then return
        return status;
      } catch (Exception e) {
        e.printStackTrace();
        return 1;
      }
    }
  }

  /**
   * Same tick counter as in Serial, tied to the inherited connected flag through owner; reset2
   * zeroes the count.
   */
  class Timeout extends Thread {

    private int limit;  //timeout limit in 100 ms ticks, initialized on construction
    private int elapsed = 0;
    private Serial98 owner;

    public Timeout(int seconds) {
      owner = Serial98.this;
      this.limit = seconds;
    }

    public final void reset2() {
      tick(true);
    }

    public final boolean isExpired() {
      if (this.limit == 9999) {
        return false;  //9999 disables the timeout
      }
      // elapsed must exceed limit: with the 10-tick limit, the 11th tick, about 1.1 s after a
      // reset, expires.
      if (this.limit < this.elapsed) {
        return true;
      } else {
        return false;
      }
    }

    private synchronized void tick(boolean action) {  //this method will handle parallel "reset" and "run" calls within two separate threads, hence is synchronized
      if (action) {
        this.elapsed = 0;
      } else {
        this.elapsed++;
      }
    }

    @Override
    public void run() {
      try {
        // Ends when close clears connected.
        while (owner.connected) {
          Thread.sleep(100);
          tick(false);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Keeps every byte read from the source in a growing StringBuffer, one char per byte, and serves
   * reads from an index into it, so mark and reset can rewind any distance; the mark size argument
   * is ignored.
   */
  class Buffer98 extends BufferedInputStream {

    private InputStream source;
    private StringBuffer buffer;
    private int readPos;
    private int markPos;

    public Buffer98(InputStream source) {
      super(source);
      buffer = new StringBuffer();
      this.source = source;
    }

    @Override
    public void reset() {
      // Rewinds to the last mark, then sets the mark to 0, so a second reset without a new mark
      // goes back to the start.
      readPos = markPos;
      markPos = 0;
    }

    @Override
    public void mark(int x) {
      markPos = readPos;
    }

    @Override
    public int available() throws IOException {
      // Pulls whatever the source has ready first, then reports the unread buffered bytes.
      fill();
      return buffer.length() - readPos;
    }

    @Override
    public int read() throws IOException {
      // Does not block or return -1: with no unread byte, charAt throws
      // StringIndexOutOfBoundsException.
      fill();
      readPos++;
      return buffer.charAt(readPos-1);
    }

    @Override
    public int read(byte b[], int off, int len) {
      try {
        fill();
      } catch (IOException e) {
      }
      // len is clamped to the unread count, so 0, not -1, comes back when nothing is buffered; an
      // IOException from fill is dropped.
      len = Math.min(len, buffer.length() - readPos);
      char[] bytes = new char[len];
      buffer.getChars(readPos, readPos + len, bytes, 0);
      readPos += len;
      for (int n=0; n<len; n++) b[off + n] =(byte)bytes[n];
      return len;
    }

    @Override
    public long skip(long j) {
      // Moves the index without a bounds check and reports all j bytes as skipped.
      readPos += j;
      return j;
    }

    private void fill() throws IOException {
      // Takes only as many bytes as the source reports available, without waiting for more.
      if (source.available() > 0) {
        byte[] bytes = new byte[source.available()];
        source.read(bytes);
        for (int i = 0; i < bytes.length; i++) {
          // Each byte is masked before being widened to a char, so read() returns values from 0
          // to 255.
          buffer.append((char) (bytes[i] & 0xff));
        }
      }
    }
  }
}
