/**
 * Base of every resource. resourceType tells the kind of resource apart (FrameSet 8,
 * DataFrame 12).
 */
public class BaseResource {
    public int resourceType;
}
