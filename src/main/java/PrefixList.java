/*
 * Shows the words of the given matches as a selectable list and opens the translation of the one
 * the user picks. The constructor fills the list and makes it the current screen. commandAction
 * then either returns to the parent screen or opens a TranslationBox whose parent is this list, so
 * that box's back leads here.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PrefixList extends List implements CommandListener 
{    
    Dictionary dictionary;
    Displayable parent;
    Vector matches;
    
    /**
     * Lists the words of the matches in the order getSelection returned them.
     */
    PrefixList(Dictionary dictionary, Displayable parent, Vector matches) 
    { 
        super(Locale.SELECT_WORD, List.IMPLICIT);
        this.dictionary = dictionary;
        this.parent = parent;
        this.matches = matches;
        int i, n = matches.size();
        for (i = 0; i < n; i++) { 
            append(((Translation)matches.elementAt(i)).word, null);
        }
        setCommandListener(this);
        addCommand(Dictionary.BACK_CMD);
        Display.getDisplay(dictionary).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) 
    {
        if (c == Dictionary.BACK_CMD) { 
            Display.getDisplay(dictionary).setCurrent(parent);
        } else { 
            // A list index is also an index into matches, because the constructor appended the
            // words in the vector's order.
            int selected = this.getSelectedIndex();
            if (selected >= 0) { 
                new TranslationBox(dictionary, this, (Translation)matches.elementAt(selected));
            }
        }
    }
}
