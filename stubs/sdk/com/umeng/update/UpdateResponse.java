// Stand-in (stubs/sdk) for the Umeng update SDK: only what the app calls; see the class comment.
package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK: the details of a newer version. The stand-in never finds
 * one, so it never makes one.
 */
public class UpdateResponse {
}
