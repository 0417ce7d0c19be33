/*
 * A MessageStep whose hasMore turns false once next has been called limit times.
 */
package unnamed;

public final class LimitedToken extends MessageStep {
    private final int limit;
    private int count;

    public LimitedToken(int maxLength, int[] weights, int limit) {
        super(maxLength, weights);
        this.limit = limit;
        count = 0;
    }

    public String next() {
        count++;
        return super.next();
    }

    public boolean hasMore() {
        // With limit 3, the third next call makes count 3, and hasMore is then false.
        if (count < limit) {
            return true;
        }
        return false;
    }
}
