package unnamed;

/**
 * A page-turn animation that AnimatedImageView plays; the view draws it as a BaseImageAnimator.
 */
public interface PageAnimator {
}
