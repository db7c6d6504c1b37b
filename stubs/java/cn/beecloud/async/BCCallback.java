// Stand-in for the BeeCloud payment SDK: the callback that receives a payment's outcome.
package cn.beecloud.async;

public interface BCCallback {

	void done(BCResult result);
}
