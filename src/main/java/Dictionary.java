/*
 * Implements an offline dictionary app: the user types a word prefix, the app finds matching
 * headwords in bundled resource files and shows their translations, and it keeps a persistent
 * history of looked-up words. At construction the index resource is parsed into volume ranges,
 * then a record store of past lookups is loaded into translatedWords. On the Translate command,
 * getSelection finds the first volume that can hold the prefix and scans entries from there. Each
 * volume is read into the shared buffer, which is reused when the same volume is asked for again.
 * A single result equal to the input opens a translation screen, any other non-empty result opens
 * a choice list, and an empty input opens the history list.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Dictionary extends MIDlet implements CommandListener {

    TextBox mainMenu;
    static Command QUIT_CMD = new Command(Locale.EXIT, Command.EXIT, 2);
    static Command BACK_CMD = new Command(Locale.BACK, Command.BACK, 2);
    static Command CLEAR_CMD = new Command(Locale.CLEAR, Command.ITEM, 2);
    static Command TRANSLATE_CMD = new Command(Locale.TRANSLATE, Command.OK, 1);
    static Command ORDER_BY_FREQUENCY_CMD = new Command(Locale.BY_FREQUENCY, Command.ITEM, 1);
    static Command ORDER_BY_TIME_CMD = new Command(Locale.BY_TIME, Command.ITEM, 1);
    
    /**
     * Longest input the prefix text box accepts.
     */
    static final int MAX_LENGTH = 32;
    /**
     * Size of the one buffer shared by the index and every volume; each resource is loaded with a
     * single read call into it, so no more than this many bytes of a file are parsed.
     */
    static final int MAX_FILE_SIZE = 32*1024; 
    /**
     * Largest number of matches getSelection returns.
     */
    static final int SELECTION_LIMIT = 32;
    /**
     * Separates a headword from its translation in volumes, and the first from the last headword
     * in the index.
     */
    static final char SEPARATOR = ':';
    
    /**
     * Headword range of each volume, in index order; volumes[i] corresponds to the resource
     * volume.(i+1).
     */
    Volume[] volumes;
    int nVolumes;

    /**
     * Holds whichever resource was read last: the index during buildIndex, and after that one
     * volume at a time.
     */
    byte[] buf = new byte[MAX_FILE_SIZE];
    /**
     * Byte count and zero-based number of the volume now in buf; an index of -1 means buf holds no
     * volume, so the next lookup rereads.
     */
    int prevVolumeSize;
    int prevVolumeIndex;
    /**
     * TranslatedWord entries in first-lookup order; element i mirrors record i+1 of store.
     */
    Vector translatedWords = new Vector();
    /**
     * Null when opening failed, in which case history lives only in memory.
     */
    RecordStore store;
    
    /**
     * The index is built and history loaded here, before startApp shows the text box and attaches
     * the listener.
     */
    public Dictionary() {
        mainMenu = new TextBox(Locale.PREFIX, "", MAX_LENGTH, TextField.ANY);
        mainMenu.addCommand(QUIT_CMD);
        mainMenu.addCommand(TRANSLATE_CMD);
        buildIndex();
        openStore();
    }

    protected void destroyApp(boolean b) {
        mainMenu = null;
        closeStore();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(mainMenu);
        mainMenu.setCommandListener(this);
    }

    /**
     * Lowercases ASCII capitals and the basic Cyrillic capitals by adding 32 to each, e.g. 'B'
     * (66) becomes 'b' (98); every other character is left as it is.
     */
    static String rusLowerCase(String s) {
        char[] chars = new char[s.length()];
        s.getChars(0, chars.length, chars, 0);

        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if ((ch >= 'A' && ch <= 'Z')
                    || (ch >= 'А' && ch <= 'Я')) {
                chars[i] += 'a' - 'A';
            }
        }

        return new String(chars);
    }

    // Decodes single-byte Cyrillic (cp1251) text into Unicode
    static String getString(byte[] buf, int index, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            byte b = buf[index + i];
            char ch;
            if (b < 0) {
                if (b == -88) {
                    ch = 1025;
                } else if (b == -72) {
                    ch = 1105;
                } else {
                    // Other negative bytes map to 0x400 ORed with their low seven bits minus 48;
                    // e.g. -64 (0xC0) gives 0x400 | (64 - 48) = 0x410.
                    ch = (char) (0x400 | ((b & 0x7f) - 48));
                }
            } else {
                // Bytes 0 to 127 pass through unchanged.
                ch = (char) b;
            }
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Returns the position just past the next '\n' at or after index; the data must contain a '\n'
     * there, since the scan stops only on it.
     */
    static int skipLine(byte[] buf, int index) {
        while (buf[index++] != '\n');
        return index;
    }
    
    /**
     * Decodes from index up to, but not including, the next '\n'; used for the translation text
     * that follows a headword.
     */
    static String getUnicodeString(byte[] buf, int index) {
        int i;
        for (i = index; buf[i] != '\n'; i++);
        return getString(buf, index, i-index);
    }

    /**
     * Each index line has the form first:last followed by '\n', giving the first and last headword
     * of one volume, and line k describes volume.k. An IOException while reading becomes an Error,
     * so the app cannot start without the index.
     */
    private void buildIndex() {
        int nRead;
       
        try {
            InputStream is = getClass().getResourceAsStream("/dictionary.idx");
            nRead = is.read(buf);
            is.close();
        } catch (IOException x) { throw new Error("Failed to read index"); }

        Vector v = new Vector();
        int first = 0;
        while (first < nRead) {
            int i = first;
            Volume vol = new Volume();
            while (buf[i] != SEPARATOR) i++;
            vol.first = getString(buf, first, i - first);
            first = i+1;
            while (buf[i] != '\n') i++;
            vol.last = getString(buf, first, i - first);
            first = i+1;
            v.addElement(vol);        
        } 
        nVolumes = v.size();
        volumes = new Volume[nVolumes];
        // buf now holds index bytes rather than a volume, so the volume cache must be invalidated.
        prevVolumeIndex = -1;
        for (int i = 0; i < nVolumes; i++) { 
            volumes[i] = (Volume)v.elementAt(i);
        }
    }

    
    /**
     * Returns Translation objects in headword order, starting at the first headword not less than
     * str. Once a headword starting with str has been met, the first later one that does not ends
     * the scan; if none starts with str, the following headwords are returned anyway, up to
     * SELECTION_LIMIT. The scan carries on into later volumes. Example: for "cat" over cat, catch,
     * cattle, cave, the result is the first three.
     */
    public Vector getSelection(String str)
    {
        if (nVolumes == 0) buildIndex(); 
        Vector matches = new Vector();
        int n = nVolumes;
        Volume[] volumes = this.volumes;
        int limit = SELECTION_LIMIT;
        boolean hasPrefix = false;
        try {
            /* Find first possibly intersected volume */
            int i;
            // Skips volumes whose last headword sorts before str, since they cannot hold a match;
            // if all are skipped the result is empty.
            for (i = 0; i < n && volumes[i].last.compareTo(str) < 0; i++);        
            for (; i < n; i++) { 
                int readLength;
                // Rereads only when a different volume is needed, because buf still holds the last
                // one loaded.
                if (prevVolumeIndex != i) { 
                    InputStream is = getClass().getResourceAsStream("volume." + (i+1));
                    readLength = is.read(buf);
                    prevVolumeIndex = i;
                    prevVolumeSize = readLength;
                    is.close();
                } else { 
                    readLength = prevVolumeSize;
                }               
                // Entries are prefix-coded against the preceding headword; the first entry of a
                // volume is coded against the index's first headword for that volume.
                String prevWord = volumes[i].first;
                int first = 0;
                while (first < readLength) { 
                    int j = first;
                    while (buf[j] != SEPARATOR) j++;
                    String word;
                    // A leading digit d means keep d characters of the previous headword and
                    // append the rest; e.g. previous "table" and entry "4et" give "tabl" + "et" =
                    // "tablet". Only one digit is read, so at most 9 characters are shared.
                    if (buf[first] >= '0' && buf[first] <= '9') { 
                        word = prevWord.substring(0, buf[first] - '0') 
                               + getString(buf, first+1, j - first - 1);
                    } else { 
                        word = getString(buf, first, j - first);
                    }
                    // Steps past the translation to the next entry, while j+1 still points at the
                    // translation text used for a match below.
                    first = skipLine(buf, j+1);
                    if (word.compareTo(str) >= 0) {
                        if (word.startsWith(str)) { 
                            hasPrefix = true;
                        } else if (hasPrefix) { 
                            return matches;
                        }
                        matches.addElement(new Translation(word, getUnicodeString(buf, j+1)));
                        if (--limit == 0) { 
                            return matches;
                        }
                    }
                    // prevWord must be updated for every entry, matched or not, since the next
                    // entry may be coded against it.
                    prevWord = word;                
                }
                                                              
            }
        } catch (IOException x) { 
            // A read failure ends the search with whatever was collected so far.
            x.printStackTrace();
        }
        return matches;
    }    

    
    /**
     * Any command other than Quit looks up the lowercased text; with empty text it opens the
     * history list instead, but only if history has entries.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == QUIT_CMD) {
            destroyApp(true);
            notifyDestroyed();
        } else {
            String str = rusLowerCase(mainMenu.getString());
            if (str.length() == 0) { 
                if (translatedWords.size() > 0) { 
                    new TranslatedList(this);
                }
            } else { 
                // Title and text show a waiting message while the search blocks this call, and are
                // restored below with the lowercased input.
                mainMenu.setTitle(Locale.ONE_MINUTE);
                mainMenu.setString(Locale.SEARCHING);      
                Vector matches = getSelection(str);
                switch (matches.size()) { 
                  case 0:
                    Alert alert = new Alert(str, Locale.NO_VARIANTS, null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    Display.getDisplay(this).setCurrent(alert, mainMenu);
                    break;
                  // Only an exact single match goes straight to a translation; a lone inexact
                  // match falls through to the choice list.
                  case 1:
                    if (((Translation)matches.firstElement()).word.equals(str)) { // complete match
                        new TranslationBox(this, mainMenu, (Translation)matches.firstElement());
                        break;
                    }
                  default:  
                    new PrefixList(this, mainMenu, matches);
                    break;
                }            
                mainMenu.setTitle(Locale.PREFIX);
                mainMenu.setString(str);
            }
        }
    }
    
    /**
     * Loads history assuming record IDs run from 1 to n with no gaps, so record i+1 becomes
     * element i; byte 0 is the count and the remaining bytes are the word.
     */
    private void openStore() { 
        try {
            store = RecordStore.openRecordStore(HISTORY_STORE, true);
            int n = store.getNumRecords();
            translatedWords.setSize(n);
            for (int i = 0; i < n; i++) { 
                byte[] data = store.getRecord(i+1);
                TranslatedWord word = new TranslatedWord();
                word.frequency = data[0] & 0xFF;
                word.word = new String(data, 1, data.length-1);
                translatedWords.setElementAt(word, i);
            }
        } catch (RecordStoreException x) { 
            x.printStackTrace();
            store = null;
        }
    }
    
    private void closeStore() { 
        if (store != null) { 
            try {
                store.closeRecordStore();
                store = null;
            } catch (RecordStoreException x) { 
                x.printStackTrace();
            }
        }
    }

    /**
     * Deletes and recreates the whole store rather than removing its records, so that the next
     * record added again gets ID 1 and the element i to record i+1 mapping holds. If store is null
     * nothing changes, not even in memory.
     */
    void clearHistory() { 
        if (store != null) { 
            try {
                store.closeRecordStore();
                RecordStore.deleteRecordStore(HISTORY_STORE);
                store = RecordStore.openRecordStore(HISTORY_STORE, true);
                translatedWords = new Vector();
            } catch (RecordStoreException x) { 
                x.printStackTrace();
            }
        }        
    }

    static private final String HISTORY_STORE = "DICTIONARY";

    /**
     * Raises the count of a known word and rewrites its record, or appends a new entry and record
     * with a count of 1.
     */
    void addTranslatedWord(String word) { 
        int i, n = translatedWords.size();
        for (i = 0; i < n; i++) { 
            TranslatedWord w = (TranslatedWord)translatedWords.elementAt(i);
            if (w.word.equals(word)) { 
                // The count is stored in one byte, so it stops at 255.
                if (w.frequency < 255) { 
                    w.frequency += 1;
                    if (store != null) { 
                        byte[] data = w.pack();
                        try {
                            store.setRecord(i+1, data, 0, data.length);
                        } catch (RecordStoreException x) { 
                            x.printStackTrace();
                        }
                    }
                }
                return;
            }
        }
        TranslatedWord w = new TranslatedWord();
        w.word = word;
        w.frequency = 1;
        if (store != null) { 
            byte[] data = w.pack();
            try {
                store.addRecord(data, 0, data.length);
            } catch (RecordStoreException x) { 
                x.printStackTrace();
            }
        }
        translatedWords.addElement(w);
    }

    /**
     * Range of headwords that one volume resource holds, taken from one index line.
     */
    class Volume { 
        String first;
        String last;
    }
}
