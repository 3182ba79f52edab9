package com.galberio.util;

/**
 * One scheduled entry of the parallel actions editor: on status statusIndex, repeat level
 * (255 default, 254 fixed, else a count), run action actionIndex after duration.
 */
public class ParallelAction implements java.io.Serializable {

    public int statusIndex;
    public int level;
    public int actionIndex;
    public int duration;
    public int flags;
    public String description;

    /**
     * Values are stored as given, without range checks.
     */
    public ParallelAction(int statusIndex, int level, int actionIndex, int duration, int flags, String description) {
        this.statusIndex = statusIndex;
        this.level = level;
        this.actionIndex = actionIndex;
        this.duration = duration;
        this.flags = flags;
        this.description = description;
    }
}
