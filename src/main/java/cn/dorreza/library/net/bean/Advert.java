/*
 * Advert entry holding a picture URL plus a keyType and keyValue pair.
 */
package cn.dorreza.library.net.bean;

public class Advert {
    public int keyType;

    public String pictureUrl;

    public String keyValue;

}
