/*
 * Recommended item with key, picture, name, score, reserve flag, read count and keyType.
 */
package cn.dorreza.library.net.bean;

public class Recommend {

    public String key;

    public String pictureUrl;

    public String keyName;

    public double score;

    public boolean canReserve;

    public int readNo;


    /**
     * 标识此条推荐是什么
     */
    public int keyType;

}
