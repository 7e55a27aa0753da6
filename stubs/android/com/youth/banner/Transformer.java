// Stand-in for the Transformer constants of the com.youth.banner library, which no registry here
// serves: names the page transformer a Banner uses. The stand-in Banner turns pages without
// animation, so the constant only names a marker class.
package com.youth.banner;

public class Transformer {
    /** Marker for the default (plain) page turn. */
    public static final class DefaultTransformer {
        private DefaultTransformer() {
        }
    }

    public static final Class<?> Default = DefaultTransformer.class;

    private Transformer() {
    }
}
