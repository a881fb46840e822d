package unnamed;

import java.io.Serializable;

/**
 * An order handed over from an app market's billing, as an intent extra.
 */
public class MarketOrder implements Serializable {
}
