/*
 * Declares one native lookup taking an int parent id and returning a String.
 */
package cgt.jni.business;

public class ExpandableNative {

	native public String findByParentId(int parentId);

}
