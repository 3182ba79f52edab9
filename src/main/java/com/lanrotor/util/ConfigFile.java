package com.lanrotor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Sections map names to their key/value cells. A later section with the same name replaces an
 * earlier one. Cells found before the first "[...]" header are kept under the empty section name
 * "".
 */
public class ConfigFile {

  // Folder that files of the working directory are read from and written to ("" = cwd)
  public static String defPath = "";

  // Configuration object
  private Hashtable<String, Properties> sections = new Hashtable<String, Properties> ();

  // unused hex digit table
  static {
    char hexDigit[] = {
      '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
  }
/**
 * Constructor - tries to read an existing or create a new file.
 *
 * @param filePath string with path to a configuration file.
 * @exception IOException if there are problems with file access.
 */
public ConfigFile (String filePath) throws IOException {
  // Only a missing file falls through to writing a fresh default file at the same path.
  try {
    FileInputStream inputStream = new FileInputStream(filePath);
    load(inputStream);
  }

  // no such file
  catch (FileNotFoundException e) {
    if (new File(filePath).exists()) {
      throw e;
    }

    // create a new one
    String newFilePath = filePath;
    // This overwrites whatever is at filePath with the two default sections.
    FileOutputStream fos = new FileOutputStream(newFilePath);
    PrintStream ps = new PrintStream(fos, false);

    // System section
    ps.println("[System]");
    // An empty quoted value is never stored by load(), so [System] holds no cells after reloading
    // this default.
    ps.println("SerialNumber=\"\"");

    // Network section
    ps.println("[Network]");
    ps.println("CheckRate=5");

    // The file must be closed before it is reopened for reading, so that the buffered lines are on
    // disk.
    fos.close();

    // in case of errors we should get an exception
    FileInputStream fis = new FileInputStream(newFilePath);
    // An IOException here leaves the constructor, so a ConfigFile only exists once one load has
    // succeeded.
    load(fis);
  }
}
/**
 * Returns true if a given section exists in configuration file.
 * @param section a String representing the section to check.
 */
public final boolean hasSection (String section) {
  return sections.containsKey(section);
}
/**
 * Removes all sections named like the given one followed by a number
 * (starting with 0, then 1, etc., up to the first missing one).
 */
public final void removeSection (String section) {
  int i;
  // Names are tried as section0, section1 and so on. Removal stops at the first missing index, so
  // section3 survives if section2 is absent.
  for (i = 0; hasSection(section + i); i++) {
    sections.remove(section + i);
  }
}
/**
 * Modify a cell in configuration object.
 *
 * @param section identifies a section in configuration object.
 * @param key identifies a cell inside of a section.
 * @param value a boolean value to store into the cell.
 */
public final synchronized void setBoolean (String section, String key, boolean value) {
  Properties p = (Properties) sections.get (section);
  if (p == null) {
    p = new Properties ();
    sections.put (section, p);
  }

  // Booleans are stored as "1" or "0".
  p.put (key, (value)?"1":"0");
}
/**
 * Modify a cell in configuration file.
 *
 * @param section identifies a section in configuration file.
 * @param key identifies a cell inside of a section.
 * @param value an integer value to store into the cell.
 */
public final synchronized void setInt (String section, String key, int value) {
  Properties p = (Properties) sections.get (section);
  if (p == null) {
    p = new Properties ();
    sections.put (section, p);
  }

  // Ints are stored as plain decimal text, for example 5 as "5".
  p.put (key, value+"");
}
/**
 * Modify a cell in configuration object.
 *
 * @param section identifies a section in configuration object.
 * @param key identifies a cell inside of a section.
 * @param value a string to store into the cell.
 */
public final synchronized void setString (String section, String key, String value) {
  Properties p = (Properties) sections.get (section);
  if (p == null) {
    p = new Properties ();
    sections.put (section, p);
  }

  // Strings are wrapped in double quotes. getString() strips one quote from each end again, so
  // "abc" round-trips as abc.
  p.put (key, "\""+value+"\"");
}
/**
 * Gets a string from the cell in configuration object.
 *
 * @param section identifies a section.
 * @param key identifies a cell.
 */
public final String getString (String section, String key) {
  // An unknown section behaves like an empty one, so getString() never returns null.
  Properties p = (Properties) sections.get (section);

  // safety belt
  if (p == null) {
    p = new Properties ();
  }

  String s = p.getProperty (key, null);
  // more safety belt
  if (s == null) {
    s = "";
  }

  if (s != null) {
    // Only one leading and one trailing quote are removed. A value of three quotes, """, comes
    // back as a single ".
    if (s.startsWith ("\"")) {
      s = s.substring (1, s.length ());
    }
    if (s.endsWith ("\"")) {
      s = s.substring (0, s.length () -1);
    }
  }

  return s;
}
/**
 * Load the configuration from InputStream object.
 *
 * @param originalIs the InputStream object from which configuration can be loaded.
 */
private synchronized void load (InputStream originalIs) throws IOException {
  // Parses an INI-like format. A line is a comment when it starts with ';', '#' or '!', a header
  // when it starts with '[', and otherwise a name/value cell. Read cells accumulate into the
  // current section and are added to the section map only when the next header or the end of the
  // stream is reached.
  InputStream is;
  is = originalIs;

  String section = "";
  Properties properties = new Properties ();

  // read file
  int b = is.read ();
  while (b != -1) {
    switch (b) {
      // ignore whitespace
      case ' ':
      case '\t':
      case '\n':
      case '\r':
        // go get next one
        b = is.read ();
        break;

      // '!', '#' and ';' introduces a comment
      case '!':
      case '#':
      case ';':
        // ignore to end of line
        while ((b = is.read ()) >= 0 && b!='\n' && b!='\r')
          ;
        break;

      // '[' introduces a section
      case '[':
        StringBuffer sb = new StringBuffer ();
        b = is.read ();

        // read section name
        while (b >= 0 && b!=']' && b!='\n' && b!='\r') {
          // The section name ends at ']' or at the end of the line. Anything after ']' on that
          // line is ignored.
          sb.append ((char) b);
          b = is.read ();
        }

        // ignore to end of line
        while ((b = is.read ()) >= 0 && b!='\n' && b!='\r')
          ;

        // section is finished
        if (properties.elements ().hasMoreElements ()) {
          // A section with no stored cells is never added, so hasSection() is false for empty
          // headers.
          sections.put (section, properties);
        }

        // prepare for new section
        section = sb.toString ().trim ();
        properties = new Properties ();
        break;

      // default - must be a property
      default:
        StringBuffer name = new StringBuffer ();

        // read property name
        while (b >= 0 && b!='=' && b!=':' && b!=' ' && b!='\t' && b!='\n' && b!='\r') {
          // The name ends at '=', ':', a space, a tab or the end of the line. A name therefore
          // cannot hold spaces.
          name.append ((char) b);
          b = is.read ();
        }

        // skip whitespace
        while (b == ' ' || b == '\t') {
          b = is.read ();
        }

        // skip = and :
        if (b == '=' || b == ':') {
          b = is.read ();
        }

        // skip whitespace again
        while (b == ' ' || b == '\t') {
          b = is.read ();
        }

        // read the property value
        StringBuffer value = new StringBuffer ();
        while (b >= 0 && b!='\n' && b!='\r') {
          // handle comment
          if (b == '#' || b == '!' || b == ';') {
            // ignore to end of line
            while ((b = is.read ()) >= 0 && b!='\n' && b!='\r')
              ;
            break;
          }

          // check for escape
          if (b == '\\') {
            b = is.read ();
            switch (b) {

              // line continuation - skip leading whitespace of the next line
              case '\n':
                // A backslash at the end of a line joins the next line to the value and drops that
                // line's leading spaces and tabs.
                while ((b = is.read ()) == ' ' || b == '\t')
                  ;
                continue;
              case '\r':
                b = is.read ();
                // For "\r\n" the '\n' is consumed. The indentation of the continued line is
                // skipped only when '\n', a space or a tab follows the '\r'.
                if (b != '\n' && b != ' ' && b != '\t') {
                  continue;
                }
                while ((b = is.read ()) == ' ' || b == '\t')
                  ;
                continue;

              case 'n':
                b = '\n';
                break;

              case 'r':
                b = '\r';
                break;

              case 't':
                b = '\t';
                break;

              // normal escape (\ + the character)
              default:
                // Any other escaped character is kept as-is, for example "\;" gives a literal ';'
                // and "\\" a single backslash.
                break;

              // mask out unicode
              case 'u':
                int c = 0;
                int digit;
                int next = 0;
                // ignore repeated 'u's
                while ((digit = is.read ()) == 'u')
                  ;
                hexDigits:
                for (int i=0; i<4; i++) {
                  next = is.read ();
                  switch (digit) {
                    case '0': case '1': case '2': case '3': case '4':
                    case '5': case '6': case '7': case '8': case '9':
                      c = (c<<4) + digit - '0';
                      break;

                    case 'A': case 'B': case 'C':
                    case 'D': case 'E': case 'F':
                      c = (c<<4) + 10 + digit - 'A';
                      break;

                    case 'a': case 'b': case 'c':
                    case 'd': case 'e': case 'f':
                      c = (c<<4) + 10 + digit - 'a';
                      break;

                    // not a hex digit - stop decoding
                    default:
                      break hexDigits;
                  }

                  digit = next;
                }

                // add the decoded character
                value.append ((char) c);

                b = next;
                continue;
            }
          }

          // add next character
          value.append ((char) b);

          b = is.read ();
        }

        // got property - set the string
        String key = name.toString ().trim ();
        // Trimming drops the spaces before a trailing comment.
        String val = value.toString ().trim ();

        // Only store if there are 2 non-empty strings
        if (!key.equals ("") && !val.equals ("")) {
          // A cell with an empty name or an empty value is silently dropped.
          properties.put (key, val);
        }
    } // end of switch
  }

  // store the last section, if there is one
  if (properties.elements ().hasMoreElements ()) {
    sections.put (section, properties);
  }
}
/**
 * Saves properties to a specified file, using comment option.
 * Opens a stream for a given file and calls writeTo().
 *
 * @param filePath a string with the path to the destination configuration file.
 * @param comment optional comment written after the header lines of this file.
 */
public final void save2 (String filePath, String comment) throws IOException {
  // Any previous file content is replaced.
  FileOutputStream fos = new FileOutputStream (filePath);
  try {
    writeTo (fos, comment);
  } finally {
    fos.close ();
  }
}
/**
 * Stores this configuration object to the specified output stream.
 */
private synchronized void writeTo (OutputStream originalOutputStream, String comment) {
  OutputStream outputStream;

  outputStream = originalOutputStream;

  // Each saved file starts with two fixed header lines and then an optional one-line comment
  // prefixed with ';'.
  PrintStream pos = new PrintStream (outputStream, false);

  pos.println ("; This is file with configuration parameters for UPSMON");
  pos.println ("; Do not change any line !");
  if (comment != null) {
    pos.write (';');
    pos.println (comment);
  }

  // Hashtable order is unspecified, so sections may be written in a different order than they were
  // read.
  Enumeration k = sections.keys ();
  while (k.hasMoreElements ()) {
    String section = (String) k.nextElement ();

    pos.println ();
    pos.write ('[');
    pos.print (section);
    pos.write (']');
    pos.println ();

    // get the Properties object
    Properties p = (Properties) sections.get (section);

    // and store it
    p.save (originalOutputStream, "---------- section \"" + section + "\" -----------");
  }

}
}
