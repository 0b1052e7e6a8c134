/*
 * Search history entry wrapping one keyword, which the constructor sets and the setter can
 * replace.
 */
package cn.dorreza.library.net.bean;

public class SearchHistory {


    private String KeyWord;


    public SearchHistory(String strKeyWord) {
        super();
        KeyWord = strKeyWord;
    }

    public String getKeyWord() {
        return KeyWord;
    }

    public void setKeyWord(String keyWord) {
        KeyWord = keyWord;
    }

}
