/*
 * Static helpers that capitalise a first letter and splice one string into another.
 */
package za.meldatix.meraka.eosit.afis.utilities;

public class StringUtility {

    private static StringUtility ourInstance = new StringUtility();

    public static StringUtility getInstance() {
        return ourInstance;
    }

    private StringUtility() {
    }

    public static String firstLetterUpperCase(String word) {
        // Null or empty input is returned as is; "abc" gives "Abc".
        if(word!=null && word.length() > 0) {
            return word.substring(0,1).toUpperCase()+word.substring(1,word.length());
        } else {
            return word;
        }
    }

    public static String insertStringAt( String string, String insert, int index )
    {
        // index must lie in 0..length; insertStringAt("abcd","X",2) gives "abXd".
        return string.substring( 0, index ) + insert + string.substring( index, string.length() );
    }
}
