/*
 * A ViewPanel subclass with an empty body, so it adds nothing.
 */
package com.gallabex.muban.page1;

public class BookView extends ViewPanel {
}
