/*
 * One page of reply-dynamic entries together with its page number.
 */
package cn.dorreza.library.net.bean;

import java.util.List;

/**
 * class external biz entity
 */
public class GetReplyDynamicResponseVo {

    public List<GetReplyDynamicVo> commentDynamicArr;

    public Integer pageNo;

}
