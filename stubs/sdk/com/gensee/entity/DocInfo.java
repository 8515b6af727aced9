// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.entity;

/**
 * Stand-in for the Gensee SDK: a document shown with a recording (the app only names the type).
 */
public class DocInfo {
}
