package collection;

import java.util.Arrays;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * The items as a fixed-size list, in order.
     */
    public static List listOf(Object[] items) {
        return Arrays.asList(items);
    }
}
