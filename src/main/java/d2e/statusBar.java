/*
 * Declares the class statusBar in package d2e, with no members.
 */
package d2e;

public class statusBar {
    
}
