package function;

/**
 * An action with no arguments, run when a control is clicked.
 */
public interface ClickAction {
    void invoke();
}
