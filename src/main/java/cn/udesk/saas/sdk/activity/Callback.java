/*
 * Declares four hooks without arguments for start, finish, success and failure, so no result or
 * error data travels through them.
 */
package cn.udesk.saas.sdk.activity;

interface Callback {

	public void onStart(); 
	
	public void onFinish(); 

	public void onSuccess(); 
	
	public void onFailure(); 
}
