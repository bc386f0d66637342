/*
 * RootActivity subclass that adds no members and differs only as its own activity class.
 */
package io.lanvivan.base;

public class TransparentRootActivity extends RootActivity {

}
