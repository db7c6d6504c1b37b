// Stand-in for the BeeCloud payment SDK: the common type of the results handed to a BCCallback.
package cn.beecloud.async;

public interface BCResult {
}
