/*
 * Base for controllers, holding the session context every subclass works against.
 */
package unnamed;

/**
 * A controller working within one {@link SessionContext}.
 */
public abstract class BaseController {
    public final SessionContext ctx;

    public BaseController(SessionContext ctx) {
        this.ctx = ctx;
    }
}
