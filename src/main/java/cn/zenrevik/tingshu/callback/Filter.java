/*
 * Callback that decides whether a given data object is accepted.
 */
package cn.zenrevik.tingshu.callback;

public interface Filter {
	boolean accept(Object data);
}
