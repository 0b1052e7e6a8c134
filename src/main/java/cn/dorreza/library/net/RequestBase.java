/*
 * Request base whose constructor fills tonken from FFApp's shared preferences each time an
 * instance is created.
 */
package cn.dorreza.library.net;

import cn.dorreza.library.FFApp;

/**
 * 请求的bean
 */
public class RequestBase {

    /**
     * ,"tonken":""
     */
    public String tonken;


    public RequestBase() {

        tonken = FFApp.getInstance().getSharePreference().getTonken();


    }

}
