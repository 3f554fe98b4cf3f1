package a.a.a;

// Stand-in for the focus shape of the tutorial overlay library that ShowcaseHelper calls under
// the names a.a.a (not served by any registry here): the outline cut around the focused view.
// CIRCLE is the shape of an overlay that is given none.
public enum g {
    CIRCLE,
    ROUNDED_RECTANGLE
}
