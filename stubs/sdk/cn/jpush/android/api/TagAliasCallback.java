// Stand-in (stubs/sdk) for the JPush SDK: only what the app calls; see the class comment.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush SDK: the answer to setting the push alias and tags (responseCode 0 = set).
 */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
