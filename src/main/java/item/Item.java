/*
 * Common type for menu rows, where isSection separates header rows from selectable ones.
 */
package item;

public interface Item {
	boolean isSection();
}
