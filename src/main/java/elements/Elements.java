package elements;

/**
 * Marker for collections of elements; it declares no members.
 */
public interface Elements {
}
