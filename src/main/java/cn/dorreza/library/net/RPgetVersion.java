package cn.dorreza.library.net;

/**
 * 获取版本响应
 */
public class RPgetVersion extends ResponseBase {

    /**
     * 最低可用版本号(versionCode)
     */
    public int lowestVersion;
}
