package unnamed;

/**
 * Target that accepts a new shape style to draw with.
 */
public interface ShapeAppearanceTarget {
    void setShapeAppearanceModel(ShapeStyle shapeAppearanceModel);
}
