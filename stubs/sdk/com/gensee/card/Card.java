// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.card;

/**
 * Stand-in for the Gensee SDK: an answer card published in a live room (the app only names the
 * type).
 */
public class Card {
}
