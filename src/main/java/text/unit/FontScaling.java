package text.unit;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class FontScaling {
    /**
     * When true, fonts scale linearly at every font scale.
     */
    public static final Lazy<Boolean> nonLinearDisabled = LazyKt.lazyOf(Boolean.FALSE);

    private FontScaling() {
    }
}
