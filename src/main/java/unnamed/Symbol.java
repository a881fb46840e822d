package unnamed;

/**
 * A terminal or nonterminal on the parser's stack, with its value.
 */
public class Symbol {
    public final int id;
    public final Object value;

    public Symbol(int id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return "#" + id + (value != null ? " " + value : "");
    }
}
