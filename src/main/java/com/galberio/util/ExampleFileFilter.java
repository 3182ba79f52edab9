package com.galberio.util;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and files with one of the added extensions.
 */
public class ExampleFileFilter extends FileFilter {

    private Vector<String> extensions = new Vector<String>();
    private String description;

    public void addExtension(String extension) {
        // Stored in lower case, so matching ignores case.
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // Names with no dot or only a leading dot, such as ".profile", are rejected. Only the last
        // extension counts: "a.tar.gz" matches "gz".
        return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
    }

    public String getDescription() {
        String list = "";
        for (String ext : extensions) {
            list += (list.length() == 0 ? "" : ", ") + "*." + ext;
        }
        // For example "Images (*.png, *.jpg)", or only the list when no description is set.
        return description == null ? list : description + " (" + list + ")";
    }
}
