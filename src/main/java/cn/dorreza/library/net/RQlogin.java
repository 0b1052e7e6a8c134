/*
 * Login parameters whose public fields fastjson turns into JSON keys of the same names.
 */
package cn.dorreza.library.net;

/**
 * 登录请求
 */
public class RQlogin extends RequestBase {

    public String account;

    public String password;
}
