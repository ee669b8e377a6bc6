/*
 * Declares an empty marker interface with no methods.
 */
package cn.zenrevik.tingshu.request;

public interface RequestMarker {

}
