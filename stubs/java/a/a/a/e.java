/*
 * Overlays show first-in first-out; each dismissed f calls showNext for the next.
 */
package a.a.a;

import java.util.LinkedList;

// Stand-in for the overlay queue of the tutorial overlay library that ShowcaseHelper calls under
// the names a.a.a (not served by any registry here): shows its overlays (a.a.a.f) one after
// another, each once the one before it has been tapped away.
public class e {

    private final LinkedList<f> pending = new LinkedList<f>();

    public e() {
    }

    /** Adds an overlay to the end of the queue. */
    public e a(f overlay) {
        pending.add(overlay);
        return this;
    }

    /** Shows the first overlay; the others follow as each is dismissed. */
    public void a() {
        showNext();
    }

    void showNext() {
        f next = pending.poll();
        if (next != null) {
            next.queue = this;
            next.a();
        }
    }
}
