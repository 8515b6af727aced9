// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.common;

/**
 * Stand-in for the Gensee SDK: the kind of Gensee service a room or recording belongs to.
 */
public enum ServiceType {
	ST_CASTLINE
}
