/*
 * Declares an interface that joins the raw, untyped List contract with Elements and adds no
 * members.
 */
package app.collections;

import elements.Elements;
import java.util.List;

public interface ExtendedList extends List, Elements {

}
