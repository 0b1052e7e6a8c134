/*
 * Child profile bean holding name, kindergarten, class, body data, balance and borrow code, with
 * empty-string defaults on four text fields; its two methods derive yes/no answers from readLevel
 * alone.
 */
package cn.dorreza.library.net.bean;

import java.io.Serializable;

/**
 * BabyEntity To do
 */
public class Baby implements Serializable {


    public String babyName = "";

    public String headUrl = "";

    public String kindergartenName = "";

    public long babyId;

    public int readLevel;

    public boolean isDefault;

    public int babyStatus;

    /**
     * 库存
     */
    public int babyBalance;

    public String kindergartenId;


    public String className;


    /**
     * 班级ID
     */

    public String classid;

    public String relationName;

    /**
     * 身高
     */

    public int height;
    /**
     * 体重
     */
    public int weight;


    public String phone;

    public String borrowCode = "";

    /**
     * True for any positive readLevel, so 0 or a negative level gives false.
     */
    public boolean canRead() {
        return readLevel > 0;
    }

    /**
     * Returns true only for readLevel 2 through 9: for example 1 gives false, 5 gives true, and 10
     * or more gives false through the early return.
     */
    public boolean showdlg(){
       if ( readLevel>=10)
       {
           return  false;
       }
        return readLevel>1;
    }
}
