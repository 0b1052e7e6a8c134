package cn.dorreza.library.common;

/**
 * 常量
 */
public class Constants {

    /**
     * 服务器地址；保存的TestUrl在启动时替换它
     */
    public static String URL = "http://127.0.0.1:8090/";
}
