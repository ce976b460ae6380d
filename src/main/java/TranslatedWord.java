/**
 * One history entry: a word and its lookup count, packed as a count byte followed by the word
 * bytes.
 */
class TranslatedWord  
{ 
    String word; 
    int frequency; 
    
    byte[] pack()
    { 
        byte[] wordBytes = word.getBytes();
        byte[] data = new byte[wordBytes.length+1];
        System.arraycopy(wordBytes, 0, data, 1, wordBytes.length);
        data[0] = (byte)frequency;
        return data;
    }
    
}
