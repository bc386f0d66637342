/*
 * Parent views implement this to expose the reveal manager used for circular reveals.
 */
package io.lanvivan.extras.codetail.animation;

public interface RevealViewGroup {
    ViewRevealManager getViewRevealManager();
    void setViewRevealManager(ViewRevealManager viewRevealManager);
}
