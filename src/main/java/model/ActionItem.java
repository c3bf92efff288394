package model;

/**
 * A pair of values, such as a button's label and its action.
 */
public final class ActionItem {
    public final Object first;
    public final Object second;

    public ActionItem(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
