package cn.dorreza.library.net.bean.shop;

/**
 * 获取指定的退货 返回值
 */
public class GetReimburseResponseVo {

    /**
     * 宝宝姓名
     */
    public String babyName;

    /**
     * 退换货状态
     */
    public String reimburseStatus;


    /**
     * 售后服务号
     */
    public Integer reimburseNo;

    /**
     * 退换货理由
     */
    public String refundReason;

    /**
     * 处理信息
     */
    public String disposeMsg;


    /**
     * 操作类型
     */
    public int operationType;
}
