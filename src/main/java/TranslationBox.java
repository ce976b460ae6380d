/*
 * Shows one headword's translation in a form titled with the word, records the lookup in the
 * history, and returns to the screen it was opened from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class TranslationBox extends Form implements CommandListener 
{    
    Dictionary dictionary;
    Displayable parent;

    TranslationBox(Dictionary dictionary, Displayable parent, Translation translation) 
    { 
        super(translation.word);
        this.dictionary = dictionary;
        this.parent = parent;
        // Every opening counts as a lookup, including reopening from the history list.
        dictionary.addTranslatedWord(translation.word);
        append(new StringItem(null, translation.translation));
        setCommandListener(this);
        addCommand(Dictionary.BACK_CMD);
        Display.getDisplay(dictionary).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) 
    {
        // Any command returns to parent; Back is the only command added.
        Display.getDisplay(dictionary).setCurrent(parent);
    }
}
