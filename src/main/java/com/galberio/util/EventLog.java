package com.galberio.util;

import com.galberio.graph.EventLogView2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Writes the event log: one line per event in event.log, five tab-separated fields ("+" onset or
 * "-" end, gravity, time, device, event), each line also shown in the event log view.
 */
public class EventLog {

    private String fileName;
    private EventLogView2 view;
    private FileOutputStream out;

    /**
     * @param prefix directory of event.log, "" for the working directory
     */
    public EventLog(String prefix, EventLogView2 view) {
        // The prefix is joined with no separator, so a directory prefix must end with one.
        this.fileName = prefix + "event.log";
        this.view = view;
    }

    /**
     * Synchronized so lines from several threads don't interleave and stop or clear can't close
     * the stream in the middle of a write.
     */
    public synchronized void log(boolean onset, String gravity, String device, String event) {
        String line = (onset ? "+" : "-") + "\t" + gravity + "\t" + DateFormat.getDateTimeInstance().format(new Date())
                + "\t" + device + "\t" + event;
        try {
            if (out == null) {
                // Opened in append mode on the first line, and again after stop or clear.
                out = new FileOutputStream(fileName, true);
            }
            // UTF-8 whatever the platform default charset.
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException ex) {
            // A failed write is only printed; the line still goes to the view.
            ex.printStackTrace();
        }
        if (view != null) {
            view.addLine(line);
        }
    }

    /**
     * Empties event.log.
     */
    public synchronized void clear() throws IOException {
        stop();
        // Opening without append truncates the file to zero length. stop first so the next line
        // reopens it.
        new FileOutputStream(fileName).close();
    }

    /**
     * Closes event.log; a later line opens it again.
     */
    public synchronized void stop() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        out = null;
    }
}
