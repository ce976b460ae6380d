/**
 * Holds a word together with the translation given to the constructor.
 */
class Translation  
{ 
    String word; 
    String translation; 
    
    Translation(String word, String translation)
    { 
        this.word = word;
        this.translation = translation;
    }
}
