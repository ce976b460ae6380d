/*
 * Shows the lookup history as a list that can be toggled between first-lookup order and descending
 * lookup count, cleared, or used to reopen a word's translation. The constructor copies the
 * dictionary's history into two arrays, one in time order and one counting-sorted by frequency,
 * then displays itself. words points at whichever array is showing, and resetList rewrites the
 * rows from it. Both arrays are a snapshot taken when the list is built.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class TranslatedList extends List implements CommandListener 
{    
    Dictionary dictionary;
    TranslatedWord[] words;    
    TranslatedWord[] wordsByTime;
    TranslatedWord[] wordsByFreq;
    
    TranslatedList(Dictionary dictionary) 
    { 
        super(Locale.HISTORY, List.IMPLICIT);
        this.dictionary = dictionary;
        
        // Create ordering by time
        wordsByTime = new TranslatedWord[dictionary.translatedWords.size()];
        // One counter per possible count from 0 to 255; it first counts words per count and is
        // then turned into start offsets.
        int[] freq = new int[256];
        int i, j, n = wordsByTime.length;
        for (i = 0; i < n; i++) { 
            TranslatedWord w = (TranslatedWord)dictionary.translatedWords.elementAt(i);
            append(w.word, null);
            freq[w.frequency] += 1;
            wordsByTime[i] = w;
        }
        // Compute index for frequency ordering
        for (i = freq.length, j = 0; --i >= 0;) { 
            int count = freq[i];
            freq[i] = j;
            j += count;
        }
        words = wordsByTime;
        wordsByFreq = new TranslatedWord[n];
        for (j = 0; j < n; j++) { 
            wordsByFreq[freq[words[j].frequency]++] = words[j];
        }
        setCommandListener(this);
        addCommand(Dictionary.BACK_CMD);
        addCommand(Dictionary.ORDER_BY_FREQUENCY_CMD);
        addCommand(Dictionary.CLEAR_CMD);
        Display.getDisplay(dictionary).setCurrent(this);
    }

    private void resetList() { 
        int i, n = words.length;        
        for (i = 0; i < n; i++) { 
            set(i, words[i].word, null);
        }
    }

    public void commandAction(Command c, Displayable d) 
    {
        if (c == Dictionary.BACK_CMD) { 
            Display.getDisplay(dictionary).setCurrent(dictionary.mainMenu);
        } else if (c == Dictionary.CLEAR_CMD) { 
            dictionary.clearHistory();
            Display.getDisplay(dictionary).setCurrent(dictionary.mainMenu);
        } else if (c == Dictionary.ORDER_BY_FREQUENCY_CMD) { 
            this.removeCommand(Dictionary.ORDER_BY_FREQUENCY_CMD);
            this.addCommand(Dictionary.ORDER_BY_TIME_CMD);
            words = wordsByFreq;
            resetList();
        } else if (c == Dictionary.ORDER_BY_TIME_CMD) { 
            this.addCommand(Dictionary.ORDER_BY_FREQUENCY_CMD);
            this.removeCommand(Dictionary.ORDER_BY_TIME_CMD);
            words = wordsByTime;
            resetList();
        } else { 
            int selected = this.getSelectedIndex();
            if (selected >= 0) { 
                // Looks the word up again and takes the first result, which is the word itself
                // while it is still a headword, since results start at the first headword not
                // below it.
                Vector selection = dictionary.getSelection(words[selected].word);
                new TranslationBox(dictionary, this, (Translation)selection.elementAt(0));
            }
        }
    }
}
