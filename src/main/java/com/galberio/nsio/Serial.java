/*
 * Drives request and response traffic over a serial port opened through javax.comm, or over
 * streams from a USB or NET connector, and hands each response to a Protocol. The caller fills
 * initCommands and cyclicCommands, then calls startComm, which copies them into the Scheduler
 * thread. That thread runs the init list until every command succeeds, then loops while started is
 * true, giving sync commands priority over queued async commands and those over the next cyclic
 * command. Each send goes through execute, which the Timeout thread bounds by counting 100 ms
 * ticks. The second constructor skips the scheduler and offers only blocking Terminal exchanges.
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

public class Serial {

  /**
   * Set by startComm and cleared by close; the send methods refuse to queue while it is false, and
   * the scheduler's main loop exits once it is false.
   */
  boolean started = false;  //false = stop everything, true = initialize & run
  /**
   * Set true by the Scheduler constructor and false by close; the Timeout thread ticks only while
   * it stays true.
   */
  boolean connected = false;
  boolean ready = false;
  Vector<byte[]> initCommands = new Vector(); //vector for commands queued during initialization
  Vector<byte[]> cyclicCommands = new Vector(); //vector for commands queued for regular cycle  
  /**
   * The scheduler polls this every 100 ms before touching its command arrays, so setCommands must
   * store the arrays before clearing it.
   */
  boolean awaitingStart = true; //true until the command lists have been handed to the scheduler
  int commandIndex;  //Pointer to the index of the current positon in initCommands 
  int cycleDelay = 20;  //milliseconds to wait before each cyclic command
  /**
   * Example: a value of 50 expires after more than 50 ticks of 100 ms, just over 5 s; 9999
   * disables expiry.
   */
  int responseTimeout = 50; //timeout in 100 ms ticks while waiting for a response
  /**
   * Only affects cyclic commands: when true, a failed cyclic command calls protocol.notifyTimeout,
   * otherwise the failure is only logged.
   */
  boolean retryOnError = false;  
  PrintStream log = System.out; //Logging PrintStream defaults to System.out
  Protocol protocol;
  Terminal terminal;
  private Timeout timeoutThread;
  private Scheduler scheduler;
  CommPortIdentifier portId;
  SerialPort port;
  InputStream input;
  OutputStream output;


  public Serial() {
  }

  //Constructor for standard opening procedure
  //The requested serial comm port will be opened
  public Serial(String portName, int baudRate, int dataBits, int stopBits, int parity, boolean rtsInit, Protocol p, PrintStream logger,
      int phoneCompense, int timeoutS, boolean retryErrors)
      throws SerialException {
    // Opens one of three transports chosen by port name and starts the scheduler thread only after
    // both streams exist; any failure is printed and rethrown as SerialException. cycleDelay is
    // fixed at 20 ms whatever the arguments.
    try {
      protocol = p;
      log = logger;
      cycleDelay = 20;
      responseTimeout = timeoutS;
      retryOnError = retryErrors;
      log.println("Initializing serial port " + portName + "...");
      if (portName.equals("USB")) {
        USBConnector usb = new USBConnector();
        this.input = usb.getInputStream();
        this.output = usb.getOutputStream();
      } else if (portName.startsWith("NET")) {
        // Everything after the first four characters of the name is passed to the connector.
        NETConnector net = new NETConnector(portName.substring(4, portName.length()));
        this.input = net.inStream;
        this.output = net.outStream;
      } else {
        // The port name is published as the SERIAL_PORT_LIST system property before
        // getPortIdentifier looks it up.
        Properties systemValues = System.getProperties();
        systemValues.put("SERIAL_PORT_LIST", portName);
        System.setProperties(systemValues);
        portId = CommPortIdentifier.getPortIdentifier(portName);
        // open waits up to 2000 ms to gain ownership of the port.
        port = (SerialPort) portId.open("New serial i/o", 2000);
        input = port.getInputStream();
        output = port.getOutputStream();
        port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
        port.setRTS(rtsInit);
      }
      log.println("serial init ok");
      // The Scheduler constructor marks the connection as connected and starts the Timeout thread,
      // but no command is sent until startComm.
      scheduler = new Scheduler(input, output, log);
      scheduler.start();
    } catch (Exception e) {
      e.printStackTrace();
      throw new SerialException("Can't open port " + portName);
    }
  }
  
  //Constructor for direct terminal access via input and output streams
  public Serial(String portName, int baudRate, int dataBits, int stopBits, int parity, boolean rtsInit, PrintStream logger) throws Exception {
    // Builds only a Terminal: no scheduler or Timeout thread exists, so started stays false and
    // the send methods throw; javax.comm exceptions propagate unwrapped.
    log = logger;
    log.println("Initializing serial port " + portName + "...");    
    Properties systemValues = System.getProperties();
    systemValues.put("SERIAL_PORT_LIST", portName);
    System.setProperties(systemValues);
    portId = CommPortIdentifier.getPortIdentifier(portName);
    port = (SerialPort) portId.open("New serial i/o", 2000);
    input = port.getInputStream();
    output = port.getOutputStream();
    port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
    port.setRTS(rtsInit);
    log.println("serial init ok");    
    terminal = new Terminal();    
  }
  
  /**
   * port is assigned only on the javax.comm path, so RTS and DTR control needs a real serial port.
   */
  public void setRts(boolean rts) {
    port.setRTS(rts); 
  }

  public void setDtr(boolean dtr) {
    port.setDTR(dtr);
  }

  /**
   * Returns at once; the scheduler takes queued commands in arrival order ahead of the next cyclic
   * command and retries each until it succeeds.
   */
  public void sendAsync(byte[] command) throws Exception {
    log.println("Async execute: " + new String(command));
    if (this.started) scheduler.queueAsync(command); else throw new Exception("Cannot execute unscheduled command before protocol start!");
  }

  /**
   * Blocks the caller until the scheduler has executed the command, which is retried until it
   * succeeds.
   */
  public void sendSync(byte[] command) throws Exception {
    log.println("Sync execute: " + new String(command));
    if (this.started) scheduler.executeSync(command); else throw new Exception("Cannot execute unscheduled command before protocol start!");
  }
  
  /**
   * Blocks like sendSync, but the scheduler makes one attempt and on failure only notifies the
   * protocol, so the caller gets no error status.
   */
  public void sendSyncOnce(byte[] command) throws Exception {
    log.println("Sync execute (once): " + new String(command));
    if (this.started) scheduler.executeSyncOnce(command); else throw new Exception("Cannot execute unscheduled command before protocol start!");
  }
  
  /**
   * responseTimeout is read only when the Scheduler is constructed, and cycleDelay and
   * retryOnError are passed on by startComm, so values set here take effect only if configure runs
   * before those points.
   */
  public void configure(int phoneCompense, int timeoutS, PrintStream logger, boolean retryErrors) {
    cycleDelay = 20;
    responseTimeout = timeoutS;
    log = logger;
    retryOnError = retryErrors;
  }

  /**
   * Copies both vectors into arrays, so commands added after this call are never scheduled, then
   * hands them over through setCommands, which releases the scheduler. With an empty init list the
   * scheduler goes straight to its main loop.
   */
  public void startComm() {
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
    this.scheduler.setCommands(initCommandsArray, cyclicCommandsArray, this.cycleDelay, this.retryOnError);
  }

  /**
   * Clearing started ends the scheduler's main loop after its current step, and clearing connected
   * stops the Timeout thread at its next tick; a javax.comm port is closed, otherwise the two
   * connector streams are.
   */
  public void close() {
    this.started = false;
    this.connected = false;
    log.println("Closing serial port");
    if (port != null) {
      port.close();
    } else {
      try {
        input.close();
        output.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  //Thread-Klasse zum Abwickeln der seriellen Kommunikation
  class Scheduler extends Thread {

    /**
     * Async commands in arrival order, filled by queueAsync on the caller's thread and drained by
     * run.
     */
    private Vector<byte[]> unsentCommands = new Vector<byte[]>();
    private InputStream input;
    private OutputStream output;
    /**
     * Handshake flag: executeSync stores syncCommand before raising it, and run clears it after
     * executing, which releases the waiting caller; volatile so each thread sees the other's
     * write.
     */
    private volatile boolean syncPending = false;
    private boolean runOnce;
    private boolean idle = false;
    private byte[] syncCommand;
    private PrintStream log;
    /**
     * Copies made by startComm; null until setCommands, and run reads them only after
     * awaitingStart is cleared.
     */
    private byte[][] initCommands;
    private byte[][] cyclicCommands;
    private int cycleDelay;
    private boolean retryOnError;
    private Serial owner;

    /**
     * Marks the owner connected before starting the Timeout thread, whose loop runs only while
     * connected is true; the limit is responseTimeout at this moment.
     */
    private Scheduler(InputStream in, OutputStream out, PrintStream logger) {
      owner = Serial.this;
      this.input = in;
      this.output = out;
      this.log = logger;
      owner.connected = true;
      timeoutThread = new Timeout(responseTimeout);
      timeoutThread.start();
    }

    /**
     * Stores every field before clearing awaitingStart, because clearing it lets run read the
     * arrays.
     */
    public final void setCommands(byte[][] init, byte[][] cyclic, int cycleMs, boolean retryErrors) {
      this.initCommands = init;
      this.cyclicCommands = cyclic;
      this.cycleDelay = cycleMs;
      this.retryOnError = retryErrors;
      owner.awaitingStart = false;
    }

    public final void queueAsync(byte[] command) {
      queueOrNext(command);
    }

    /**
     * One method, synchronized on the queue, both adds and takes, so the caller's thread and the
     * scheduler never touch the queue at once; a null argument means take the oldest, which needs
     * a non-empty queue.
     */
    private byte[] queueOrNext(byte[] newCommand) {
      synchronized (unsentCommands) {
      if (newCommand == null) { //next command from queue
        // elementAt(0) throws on an empty queue; run calls this only after seeing the queue
        // non-empty, and only run removes elements.
        byte[] next = unsentCommands.elementAt(0);
        unsentCommands.removeElementAt(0);
        return next;
      } else { //queue new cmd
        unsentCommands.addElement(newCommand);
        return null;
      }
      }
    }

    /**
     * synchronized lets one sync caller wait at a time; the caller polls every 100 ms until run
     * clears syncPending, so it always sleeps at least once.
     */
    public final synchronized void executeSync(byte[] command) throws InterruptedException {
      this.syncCommand = command;
      runOnce = false;
      this.syncPending = true;
      while (this.syncPending) Thread.sleep(100);
    }
    
    public final synchronized void executeSyncOnce(byte[] command) throws InterruptedException {
      this.syncCommand = command;
      runOnce = true;
      this.syncPending = true;
      while (this.syncPending) Thread.sleep(100);
    }    


    @Override
    public void run() {
      try {
        // Waits 600 ms, then echoes any bytes the device sent on connecting with the high bit
        // cleared, repeating after each 600 ms pause until a pause brings nothing; errors here are
        // ignored.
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
      while (owner.awaitingStart) { //awaiting start, executing first command
        // Once startComm clears awaitingStart, execute(null) runs exactly once, sending nothing
        // and letting the protocol read one frame within the timeout; the do-while ends whatever
        // the status, because awaitingStart is then false. If the flag was already clear when run
        // got here, this step is skipped.
        int status = 1;
        do {
          while (owner.awaitingStart) {  //wait for start
            try {
              Thread.sleep(100);  //short pause preventing the thread from endless looping
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          log.println("Executing: (no command)");
          status = this.execute(null);
          try {
            Thread.sleep(100);  //short pause between error-prone calls
          } catch (Exception e) {
            e.printStackTrace();
          }
        } while (status != 0 && owner.awaitingStart); //Loop until first command has been sent or awaitingStart is false
      }

      //Second Stuff:
      for (owner.commandIndex = 0; owner.commandIndex < this.initCommands.length; owner.commandIndex++) {
        log.println("Executing: " + new String(this.initCommands[owner.commandIndex]));
        // A failure sets the index to -1, which the loop increment turns into 0, so the list
        // reruns from its first command: with three commands and a failure at the second, the next
        // attempt is the first again. The loop ends only after every command succeeds in one
        // uninterrupted pass.
        if (this.execute(this.initCommands[owner.commandIndex]) != 0) owner.commandIndex = -1; //Stuff not executed, start over...
      }

      //Main Loop:
      int activeCmd = 0;  //pointer to cyclicCommands array for scheduled commands
      // Each pass does one step, picked in priority order: a pending sync command, an idle 100 ms
      // wait when no async or cyclic command exists, a cyclic command when the async queue is
      // empty, otherwise the oldest async command.
      while (owner.started) {
        if (this.syncPending) {
          log.println("Executing: " + new String(this.syncCommand));
          // Once mode tries a single time; otherwise the command repeats until execute returns 0,
          // calling notifyTimeout before each retry.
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
            if (this.retryOnError) protocol.notifyTimeout();
            log.println("Scheduled command error, ignoring");
          }
          // Example: with three cyclic commands activeCmd goes 0, 1, 2, 0; a failed command is not
          // repeated.
          activeCmd = (activeCmd + 1) % this.cyclicCommands.length; //Increase position and re-wind to 0 after the last command
        } else {
          // Reached only with a non-empty queue, so queueOrNext(null) has an element to take; the
          // command is retried until it succeeds.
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
     * Returns 0 on success and 1 on timeout or exception; any other value from readFrame is passed
     * through, and callers treat every non-zero result as failure. The timer restarts before
     * writing, so the limit covers the write and the whole wait.
     */
    private int execute(byte[] command) {
      try {
        timeoutThread.reset();
        if (command != null) this.output.write(command);
        // A new buffer wraps the input on each call, and a null command only listens.
        BufferedInputStream responseInput = new BufferedInputStream(this.input);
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
            // readFrame returning 1 means no complete response yet, so polling continues every 20
            // ms until another status or timer expiry.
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
   * Serves the second constructor, where no scheduler owns the streams; each exchange blocks the
   * calling thread.
   */
  class Terminal {
    private Serial owner;
    
    Terminal() {
      this.owner = Serial.this;
    }
    
    /**
     * Waits 1 s, writes the command one byte every 100 ms, then polls for up to 10 s for input
     * whose text ends with the expected response, returning those bytes or null on timeout.
     */
    public final byte[] sendAndExpect(byte[] command, String response) {
      owner.log.println("Terminal execute: " + new String(command));
      try {
        Thread.sleep(1000);
      } catch (Exception e) {
        e.printStackTrace();
      }
      for (int i = 0; i < command.length; i++) {
        try {
          Thread.sleep(100);
          try {
            owner.output.write(command[i]);
          } catch (IOException e) {
            e.printStackTrace();
          }
        } catch (InterruptedException e) {
        }
      }
      BufferedInputStream responseInput = new BufferedInputStream(owner.input);
      responseInput.mark(500);
      long startTime = System.currentTimeMillis();
      long maxWait = 10000;
      while (System.currentTimeMillis() < (startTime+maxWait)) {
        try {
          Thread.sleep(20);
          if (responseInput.available() > 0) {
            byte[] result = new byte[responseInput.available()];
            responseInput.read(result);
            String resultS = new String(result);
            if (resultS.endsWith(response)) {
              return result;
            } else {
              // Unmatched bytes are rewound so the next read returns them together with later
              // input; for an expected "OK", "O" is read, rewound, then "OK" is read and returned.
              // The 500-byte mark limit bounds how much can be rewound.
              responseInput.reset();
              responseInput.mark(500);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      System.out.println("Terminal timeout");
      return null;
    }
  }
  
  /**
   * Counts 100 ms ticks on its own thread while the owner stays connected; the scheduler resets
   * the count before each command and polls isExpired.
   */
  class Timeout extends Thread {

    private int limit;  //timeout limit in 100 ms ticks, initialized on construction
    private int elapsed = 0;
    private Serial owner;

    /**
     * The argument is stored as a tick count: 50 means 50 ticks of 100 ms.
     */
    public Timeout(int seconds) {
      owner = Serial.this;
      this.limit = seconds; 
    }

    public final void reset() {
      tick(true);
    }

    public final boolean isExpired() {
      if (this.limit == 9999) return false;  //9999 disables the timeout
      // Strictly greater: with a limit of 50, expiry starts at the 51st tick, about 5.1 s after a
      // reset.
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
        // Ends when close clears connected; an interrupt is printed and also ends the loop.
        while (owner.connected) {
          Thread.sleep(100);
          tick(false);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
}
