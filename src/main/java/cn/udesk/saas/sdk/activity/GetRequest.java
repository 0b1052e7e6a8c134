package cn.udesk.saas.sdk.activity;

/**
 * A GET request of the kit's HTTP API.
 */
public abstract class GetRequest extends RequestParams {

}
