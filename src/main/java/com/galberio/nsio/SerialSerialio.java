/*
 * Opens a serial port through the Serialio library and runs all traffic on a background Scheduler
 * thread, which writes commands and passes replies to the Protocol's readFrame. The constructor
 * opens the port and starts the scheduler. The scheduler reads any PnP string, then waits until
 * startComm hands it the init and cyclic command lists. It then runs the init list and loops
 * forever: first a pending sync command, then queued async commands, then the next cyclic command.
 * A Timeout thread counts 100 ms ticks, and each execute resets it and stops waiting once it
 * passes the limit.
 */
package com.galberio.nsio;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPort;
import Serialio.SerialPortLocal;

import com.galberio.util.OsType;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

public class SerialSerialio extends Serial {    
    private SerInputStream  inputStream;
    private SerOutputStream outputStream;
    SerialPort serialPort;
    private Scheduler scheduler2;
    /**
     * Shared by the scheduler's execute, which resets and polls it; created in the Scheduler
     * constructor, so its limit is the responseTimeout value at that moment.
     */
    Timeout timeout;


    public SerialSerialio(String selectedPort, int rateIndex, 
			  boolean parity, Protocol protocol, 
			  PrintStream log, int dataBits, 
			  int stopBits, boolean rts) 
	throws SerialException
    {
	try {
	    this.protocol = protocol;

	    this.log = log;
	    
	    // Defaults: 20 ms between read polls, a 10-tick (about one second) response limit, and
	    // error notification on cyclic failures.
	    cycleDelay = 20;
	    responseTimeout = 10;
	    retryOnError = true;

	    log.println("Initializing serial (Serialio) port "+selectedPort+"...");
	    
	    SerialConfig config = new SerialConfig(selectedPort);	    
	    config.setBitRate(4);	    
	    config.setDataBits(3);	    
	    config.setStopBits(0);
	    config.setParity(0);

	    serialPort = new SerialPortLocal(config);
	    inputStream = new SerInputStream(serialPort);
	    outputStream = new SerOutputStream(serialPort);
            // On IRIX the RTS line is left alone and only a console warning is printed; elsewhere
            // RTS is raised.
            if (OsType.isIrix())
                System.out.println("New Serial I/O: ATTENZIONE! Sgi non supporta l'RTS!");
            else
                serialPort.setRTS(true);
	    log.println("serial init ok");
	    // Scheduler construction sets connected and starts the Timeout thread; start() begins the
	    // PnP read, after which the thread waits for startComm.
	    scheduler2 = new Scheduler(inputStream, outputStream, log);
	    scheduler2.start();
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new SerialException("Can't open port "+selectedPort);
	}
    }


    @Override
    public final void setDtr(boolean onoff) {
	// Library IOExceptions are swallowed, so the caller gets no sign that the line was not
	// changed.
	try {
	    serialPort.setDTR(onoff);
	} catch (java.io.IOException e) {
	    // non trattato
	}
    }
    
    @Override
    public final void setRts(boolean onoff) {
	try {
	    serialPort.setRTS(onoff);
	} catch (java.io.IOException e) {
	    // non trattato	
	}
    }
    
    @Override
    public final void sendAsync(byte[] message) throws Exception {
	log.println("Async execute: "+new String(message));
	// started is set only by startComm and cleared by close.
	if (!started) {
	    throw new Exception("Cannot execute unscheduled command before protocol start!");
	}
	// Returns at once; the scheduler sends it when no sync command is pending.
	scheduler2.enqueue(message);
    }
    
    @Override
    public final void sendSync(byte[] message) throws Exception {

	log.println("Sync execute: "+new String(message));
	if (!started) {
	    throw new Exception("Cannot execute unscheduled command before protocol start!");
	}
	// Blocks until the scheduler has run the command, which it retries until it succeeds or
	// communication stops.
	scheduler2.runSync(message);
    }
    
    @Override
    public final void sendSyncOnce(byte[] message) throws Exception {
	log.println("Sync execute (once): "+new String(message));
	if (!started) {
	    throw new Exception("Cannot execute unscheduled command before protocol start!");
	}
	// Blocks until a single attempt is done; a failure is reported to the protocol but not
	// retried.
	scheduler2.runSyncOnce(message);
    }

    /**
     * configura la libreria di comunicazione
     *
     * @param baud velocità di comunicazione
     * @param timeot timeout utilizzato dai comandi programmati
     * @param log oggetto di tipo PrintStream utilizzato per i messaggi
     */
    @Override
    public final void configure(int baud, int timeot, PrintStream log, boolean reset) {
	cycleDelay = 20;
	// This reaches the scheduler only through Timeout objects built after this call.
	responseTimeout = timeot;
	this.log = log;
	retryOnError = reset;
    }
    
    @Override
    public final void startComm() {
	log.println("Start comm");
	started = true;
	// Vector order is kept, so commands run in the order they were added.
	byte[][] inits = new byte[initCommands.size()][];
	byte[][] loops = new byte[cyclicCommands.size()][];
	int i = 0;
	for (java.util.Enumeration e = initCommands.elements(); e.hasMoreElements();) {
	    inits[i++] = (byte[])e.nextElement();
	}
	i = 0;
	for (java.util.Enumeration e = cyclicCommands.elements(); e.hasMoreElements();) {
	    loops[i++] = (byte[])e.nextElement();
	}
	// setParameters clears awaitingStart, which releases the scheduler's wait loop.
	scheduler2.setParameters(inits, loops, cycleDelay, retryOnError);
    }
    

    /**
     * chiude la comunicazione
     */
    @Override
    public final void close() {
	// Clearing started ends the scheduler's main loop; clearing connected ends the Timeout thread
	// and a scheduler still waiting for start.
	started = false;
	connected = false;
	log.println("Closing serial port");
	try {
	    serialPort.close();
	} catch (java.io.IOException e) {
	    // non trattata
	}
    }

    class Scheduler extends Thread {
	/**
	 * FIFO of async commands, guarded by its own monitor in queue().
	 */
	private Vector<byte[]> asyncQueue = new Vector<byte[]>();

	private InputStream input;
	private PrintStream log;
	/**
	 * Set by a caller in runSync or runSyncOnce and cleared by the scheduler after the command
	 * runs; the caller polls it.
	 */
	private boolean syncPending = false;
	private boolean ready = false;
	private byte[] syncCommand;
	private boolean syncOnce;
	byte[][] initCommands;
	byte[][] loopCommands;
	boolean resetOnError;
	int delay;


	Scheduler(SerInputStream input, SerOutputStream output, PrintStream log) {
	    this.input = input;
	    this.log = log;
	    // Must be true before the Timeout thread starts, because its run loop lasts only while
	    // connected holds.
	    connected = true;
	    timeout = new Timeout(responseTimeout);
	    timeout.start();
	}

    	
	public final void enqueue(byte[] message) {
	    queue(message);
	}
	
	/**
	 * A null message pops the head of the queue, any other message is appended. Popping an empty
	 * Vector throws, so run pops only after checking the queue is not empty.
	 */
	private byte[] queue(byte[] message) {
	    synchronized (asyncQueue) {
		if (message == null) {
		    byte[] ret = (byte[])asyncQueue.elementAt(0);
		    asyncQueue.removeElementAt(0);
		    return(ret);
		}
		else {
		    asyncQueue.addElement(message);
		    return(null);
		}
	    }
	}

	/**
	 * Synchronized, so only one sync caller at a time; it polls every 100 ms until the scheduler
	 * clears syncPending.
	 */
	public final synchronized void runSync(byte[] message) throws java.lang.InterruptedException {
	    syncOnce = false;
	    syncPending = true;
	    syncCommand = message;
	    while (syncPending) {
		sleep(100);
	    }
	    return;
	}
	
	public final synchronized void runSyncOnce(byte[] message) throws java.lang.InterruptedException {
	    syncOnce = true;
	    syncPending = true;
	    syncCommand = message;
	    while (syncPending) {
		sleep(100);
	    }
	    return;
	}
	
	public final void setParameters(byte[][] initCommands, byte[][] loopCommands, int delay, boolean resetOnError) {
	    this.initCommands = initCommands;
	    this.loopCommands = loopCommands;
	    this.delay = delay;
	    this.resetOnError = resetOnError;
	    awaitingStart = false;
	}
	
	@Override
	public void run() {
	    int i;
            try {
                // Waits 600 ms, then prints any bytes already waiting as 7-bit characters,
                // repeating after another 600 ms while more keep arriving; errors here are
                // ignored.
                Thread.sleep(600);
                System.out.print("PnP String: ");
                if (input.available()==0)
                    System.out.println("n/a");
                else
                    do {
                        for (i=0; i<input.available(); i++)
                            System.out.print((char)(input.read()&0x7f)); // 7bit
                        Thread.sleep(600);
                    } while (input.available()>0);
            } catch (Exception ex) {
            }
	    // Waits in 100 ms steps until awaitingStart clears, returning if close clears connected
	    // first; execute(null) then sends nothing and only reads through readFrame.
	    while (awaitingStart) {
		i = 1;
		while (i != 0 && awaitingStart) {
		    while (awaitingStart) { // aspetto l'avvio della comunicazione
			if (!connected) {
			    return;
			}
			try {
			    Thread.sleep(100);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		    byte[] message = null;
		    log.println("Executing: "+(message == null ? "" : new String(message)));
		    i = execute(message);
		    try {
			Thread.sleep(100);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    }
	    // A failure sets the index to -1, and the increment brings it back to 0. For example, a
	    // failure at index 2 restarts the whole init list from the first command.
	    commandIndex = 0;
	    while (started && commandIndex < initCommands.length) {
		log.println("Executing: "+new String(initCommands[commandIndex]));
		if (execute(initCommands[commandIndex]) != 0) {
		    commandIndex = -1;
		}
		commandIndex++;
	    }
	    i = 0;
	    while (started) {
		System.gc();
		if (syncPending) {
		    log.println("Executing: "+new String(syncCommand));
		    if (syncOnce) {
			if (execute(syncCommand) != 0) {
			    protocol.notifyTimeout();
			    log.println("Unscheduled sync command error, ignoring");
			}
		    }
		    else {
			// Retries until the command succeeds or started is cleared, notifying the protocol on
			// each failure.
			while (started && execute(syncCommand) != 0) {
			    protocol.notifyTimeout();
			    log.println("Unscheduled sync command error, retrying");
			}
		    }
		    // Clearing this releases the caller blocked in runSync or runSyncOnce.
		    syncPending = false;
		}
		else if (asyncQueue.isEmpty() && loopCommands.length == 0) {
		    try {
			sleep(100);
		    }
		    catch(InterruptedException ie) {
			// Do nothing 
		    }
		}
		else if (asyncQueue.isEmpty()) {
		    log.println("Executing: "+new String(loopCommands[i]));
		    // A failed cyclic command is notified only when resetOnError is set, and the cycle
		    // moves on either way.
		    if (execute(loopCommands[i]) != 0) {
			if (resetOnError) {
			    protocol.notifyTimeout();
			}
			log.println("Scheduled command error, ignoring");
		    }
		    i++;
		    // Wraps the index; with 3 loop commands it goes 0, 1, 2, 0. It is not reset by sync or
		    // async work, so the cycle resumes where it stopped.
		    i = i%loopCommands.length;
		}
		else {
		    // Async commands are retried until they succeed or started is cleared.
		    byte[] tosend = queue(null);
		    log.println("Executing: "+new String(tosend));
		    while (started && execute(tosend) != 0) {
			protocol.notifyTimeout();
			log.println("Unscheduled async command error, retrying");
		    }
		}
	    }
	}
	
	/**
	 * Returns readFrame's result: 0 on success, another nonzero value on failure, and 1 on timeout
	 * or exception. A result of 1 from readFrame means incomplete, so polling continues.
	 */
	private int execute(byte[] message) {
	    int read = 1;
	    try {
		// Reset before sending, so the response window also covers the write.
		timeout.reset();
		if (message != null) {
		    // ISO-8859-1 maps each byte to one char from 0 to 255, so the bytes pass through
		    // unchanged.
		    serialPort.putString(new String(message, java.nio.charset.StandardCharsets.ISO_8859_1));
		}
		BufferedInputStream bis = new BufferedInputStream(input);
		do {
		    try {
			// Sleeps for the cycle delay before each read attempt; with 20 ms the reply is polled
			// about every 20 ms until the tick limit passes.
			java.lang.Thread.sleep(delay);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		    if (timeout.isExpired()) {
			return(1);
		    }
		    read = protocol.readFrame(message, bis);
		} while (read == 1);
		return(read);
	    } catch (Exception e) {
		e.printStackTrace();
		return(1);
	    }
	}
    }

    
    /**
     * Counter thread that adds one tick every 100 ms while the owner is connected.
     */
    class Timeout extends Thread {	
	private int limit;
	private int elapsed = 0;
	private SerialSerialio owner;
    	
	public Timeout(int limit) {
	    owner = SerialSerialio.this;
	    this.limit = limit;
	}
    	
	public final void reset() {
	    update(true);
	}

	/**
	 * A limit of 9999 never expires; otherwise it expires once elapsed passes the limit. With a
	 * limit of 10, that happens at tick 11, about 1.1 s after a reset.
	 */
	public final boolean isExpired() {
	    if (limit == 9999) {
		return(false);
	    }
	    else if (limit < elapsed)
		{
		    return(true);
		}
	    else {
		return(false);
	    }
	}
	
	/**
	 * Synchronized so the scheduler's reset and this thread's increment do not interleave.
	 */
	private synchronized void update(boolean resetState) {
	    if (resetState) {
		elapsed = 0;
	    }
	    else {
		elapsed++;
	    }
	}
    
	@Override
	public void run() {
	    try {
		while(owner.connected) {
		    java.lang.Thread.sleep(100);
		    update(false);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }
}
