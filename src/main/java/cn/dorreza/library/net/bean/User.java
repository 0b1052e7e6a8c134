/*
 * Serializable user profile with nickname, head URL, sex defaulting to 1, birthday, an embedded
 * Baby and a list of recommend links.
 */
package cn.dorreza.library.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * UserEntity To do
 */
public class User implements Serializable {
    public String nickname = "";

    public String headUrl = "";

    public int sex = 1;

    /**
     * 生日
     */
    public String birthday;

    /**
     * 子女信息
     */
    public Baby babyVo;


    public List<RecommendLink> recommendLinkArray;

}
