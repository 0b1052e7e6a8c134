/*
 * A label's name and id together with its list of recommendations.
 */
package cn.dorreza.library.net.bean;

import java.util.ArrayList;

/**
 * 绘本推荐
 */
public class RecommendPack {

    public String labelName;


    public String labelId;

    public ArrayList<Recommend> recommendArr;

}
