/*
 * Runs the Dictionary MIDlet in a headless emulator and checks its screens and stored history
 * through the commands a user would send. start launches the emulator once for the class. Before
 * each test, clearHistory takes the running MIDlet, calls its clearHistory and returns to
 * mainMenu. Helpers call commandAction directly and then poll with shown until a screen of the
 * expected type is current. All tests share one MIDlet and its file-backed record store. The
 * restart test quits the MIDlet and calls start again to check that the records are read back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

/**
 * Drives the MIDlet as a user does, in MicroEmulator without a window. Record stores are files,
 * so that a new start reads back what the previous one wrote.
 */
public class DictionaryTest {
    Dictionary dictionary;

    @BeforeClass
    public static void start() {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "Dictionary"});
    }

    @Before
    public void clearHistory() {
        // The MIDlet is looked up again each time because historySurvivesExitAndRestart replaces
        // it with a new instance.
        dictionary = (Dictionary)MIDletBridge.getCurrentMIDlet();
        dictionary.clearHistory();
        // A previous test may leave a list, box or alert showing. Switching back and waiting for
        // it gives every test the prefix input as its starting screen.
        if (Display.getDisplay(dictionary).getCurrent() != dictionary.mainMenu) {
            Display.getDisplay(dictionary).setCurrent(dictionary.mainMenu);
            shown(TextBox.class);
        }
    }

    // The host shows a screen a moment after setCurrent.
    Displayable shown(Class type) {
        Display display = Display.getDisplay(dictionary);
        // Polls at most 200 times with 10 ms sleeps, about two seconds. On timeout the assertion
        // message names both the wanted type and the screen actually shown.
        for (int i = 0; i < 200 && !type.isInstance(display.getCurrent()); i++) {
            try { Thread.sleep(10); } catch (InterruptedException x) { }
        }
        assertTrue(type + " " + display.getCurrent(), type.isInstance(display.getCurrent()));
        return display.getCurrent();
    }

    void type(String text) {
        dictionary.mainMenu.setString(text);
        // Acts like pressing Translate. The resulting screen arrives later, so callers follow this
        // with shown or settled.
        dictionary.commandAction(Dictionary.TRANSLATE_CMD, dictionary.mainMenu);
    }

    Displayable settled() {
        // Used where no screen change is expected. There is nothing to poll for, so it waits a
        // fixed 200 ms so that a late switch would still be caught.
        try { Thread.sleep(200); } catch (InterruptedException x) { }
        return Display.getDisplay(dictionary).getCurrent();
    }

    Displayable choose(List list, int index) {
        list.setSelectedIndex(index, true);
        ((CommandListener)list).commandAction(List.SELECT_COMMAND, list);
        return shown(TranslationBox.class);
    }

    Displayable press(Displayable screen, Command c, Class next) {
        ((CommandListener)screen).commandAction(c, screen);
        return shown(next);
    }

    static String[] entries(List list) {
        String[] s = new String[list.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = list.getString(i);
        }
        return s;
    }

    static String text(Displayable box) {
        // Relies on a TranslationBox being a Form whose first item is a StringItem holding the
        // translation.
        return ((StringItem)((Form)box).get(0)).getText();
    }

    void open(String word) {
        type(word);
        // Translating an exact word and backing out adds that word to the history and leaves the
        // input screen current.
        press(shown(TranslationBox.class), Dictionary.BACK_CMD, TextBox.class);
    }

    @Test
    public void startShowsPrefixInput() {
        assertSame(dictionary.mainMenu, shown(TextBox.class));
        assertEquals(Locale.PREFIX, dictionary.mainMenu.getTitle());
    }

    @Test
    public void prefixListsMatchesAcrossVolumesAndBackReturns() {
        type("Car");
        List list = (List)shown(PrefixList.class);
        assertEquals(Locale.SELECT_WORD, list.getTitle());
        // The list holds words drawn from more than one volume in ascending order, so index 3 in
        // choose below is "carpet".
        assertArrayEquals(new String[] {"car", "card", "care", "carpet", "carrot"}, entries(list));
        Displayable box = choose(list, 3);
        assertEquals("carpet", box.getTitle());
        assertEquals("ковёр", text(box));
        assertSame(list, press(box, Dictionary.BACK_CMD, PrefixList.class));
        press(list, Dictionary.BACK_CMD, TextBox.class);
        // "Car" was typed, but the input now holds the lowercased prefix.
        assertEquals("car", dictionary.mainMenu.getString());
    }

    @Test
    public void exactWordOpensAtOnce() {
        // Upper-case input still finds the lower-case entry, and an exact word skips the prefix
        // list.
        type("КОТ");
        Displayable box = shown(TranslationBox.class);
        assertEquals("кот", box.getTitle());
        assertEquals("cat", text(box));
    }

    @Test
    public void wordPastTheEndGivesNoVariants() {
        type("язык");
        Alert alert = (Alert)shown(Alert.class);
        assertEquals(Locale.NO_VARIANTS, alert.getString());
        // The alert is dismissed through the emulator's display, as a user pressing its dismiss
        // command would do.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
        assertSame(dictionary.mainMenu, shown(TextBox.class));
    }

    @Test
    public void selectionStopsAtLimit() {
        // No word starts with "ab", so every later word is a match until the limit.
        Vector matches = dictionary.getSelection("ab");
        assertEquals(Dictionary.SELECTION_LIMIT, matches.size());
        assertEquals("apple", ((Translation)matches.firstElement()).word);
    }

    @Test
    public void historyRecordsOnceAndCounts() throws Exception {
        open("dog");
        type("car");
        List list = (List)shown(PrefixList.class);
        press(choose(list, 1), Dictionary.BACK_CMD, PrefixList.class);
        press(list, Dictionary.BACK_CMD, TextBox.class);
        open("dog");
        assertEquals(2, dictionary.translatedWords.size());
        RecordStore store = dictionary.store;
        // Record layout: byte 0 holds the count and the word's bytes follow it. Record 1 is "dog",
        // opened twice, and record 2 is "card", picked once from the list.
        assertEquals(2, store.getNumRecords());
        assertEquals(2, store.getRecord(1)[0]);
        assertEquals("dog", new String(store.getRecord(1), 1, 3));
        assertEquals(1, store.getRecord(2)[0]);
    }

    @Test
    public void emptyInputOpensHistoryOnlyWhenItHasWords() {
        type("");
        // With no history, empty input leaves the prefix screen in place.
        assertSame(dictionary.mainMenu, settled());
        open("dog");
        open("cat");
        type("");
        List history = (List)shown(TranslatedList.class);
        assertEquals(Locale.HISTORY, history.getTitle());
        // By default the history lists words in the order they were first translated.
        assertArrayEquals(new String[] {"dog", "cat"}, entries(history));
    }

    @Test
    public void historyOrdersByFrequencyKeepingTimeForTies() {
        open("dog");
        open("cat");
        open("bee");
        open("bee");
        type("");
        List history = (List)shown(TranslatedList.class);
        press(history, Dictionary.ORDER_BY_FREQUENCY_CMD, TranslatedList.class);
        // "bee" has count 2 and comes first. "dog" and "cat" tie at 1 and keep their time order.
        assertArrayEquals(new String[] {"bee", "dog", "cat"}, entries(history));
        press(history, Dictionary.ORDER_BY_TIME_CMD, TranslatedList.class);
        assertArrayEquals(new String[] {"dog", "cat", "bee"}, entries(history));
    }

    @Test
    public void historyReopensWordAndBackReturns() {
        open("dog");
        type("");
        List history = (List)shown(TranslatedList.class);
        Displayable box = choose(history, 0);
        assertEquals("собака", text(box));
        assertSame(history, press(box, Dictionary.BACK_CMD, TranslatedList.class));
        press(history, Dictionary.BACK_CMD, TextBox.class);
    }

    @Test
    public void clearEmptiesHistory() {
        open("dog");
        open("cat");
        type("");
        // Clear returns to the input screen, so "bee" is the only entry afterwards.
        press(shown(TranslatedList.class), Dictionary.CLEAR_CMD, TextBox.class);
        open("bee");
        assertEquals(1, dictionary.translatedWords.size());
    }

    @Test
    public void countStopsAt255() throws Exception {
        for (int i = 0; i < 300; i++) {
            dictionary.addTranslatedWord("dog");
        }
        assertEquals(255, ((TranslatedWord)dictionary.translatedWords.elementAt(0)).frequency);
        // The count stops at 255 instead of wrapping. The stored byte reads as -1 in Java, so it
        // is masked with 0xFF.
        assertEquals(255, dictionary.store.getRecord(1)[0] & 0xFF);
    }

    @Test
    public void historySurvivesExitAndRestart() {
        open("КОТ");
        // "КОТ" and "кот" are stored as one word with count 2, which is why three opens leave two
        // entries.
        open("кот");
        open("dog");
        dictionary.commandAction(Dictionary.QUIT_CMD, dictionary.mainMenu);
        assertNotSame(dictionary, MIDletBridge.getCurrentMIDlet());
        // After quit the old MIDlet is gone, and start launches a new one that loads the history
        // from the record files.
        start();
        dictionary = (Dictionary)MIDletBridge.getCurrentMIDlet();
        assertEquals(2, dictionary.translatedWords.size());
        TranslatedWord word = (TranslatedWord)dictionary.translatedWords.elementAt(0);
        assertEquals("кот", word.word);
        assertEquals(2, word.frequency);
    }
}
