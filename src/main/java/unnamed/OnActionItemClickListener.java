/*
 * Callback interface with one method; implementers tell popup items apart only by the int id they
 * receive.
 */
package unnamed;

/**
 * Told which item of a quick action popup was tapped, by its id.
 */
public interface OnActionItemClickListener {
    void onItemClick(int id);
}
