/*
 * Common response fields: operation status, message and authorization status, with both Boolean
 * fields null when unset.
 */
package cn.dorreza.library.net;

public class ResponseBase {
    public Boolean operationStatus;

    public String msg;

    public Boolean authorizeStatus;
}
