/*
 * Empty public class with no fields, constructors or methods.
 */
package com.braririx.opentoksupport;

public class BrariRixVideoChatSupport {
}
