/*
 * Marker subtype of OnItemSelectListener that adds no methods of its own.
 */
package app.selection;

public interface ItemClickSelectListener extends OnItemSelectListener {
}
