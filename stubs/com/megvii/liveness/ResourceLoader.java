// Stand-in for the liveness SDK's resource loader (the vendor's models, sounds and images): the
// detector stand-in needs none, so it loads an empty set.
package com.megvii.liveness;

import android.content.Context;

public class ResourceLoader {
    public static ResourceLoader create(Context context, String resourcePath) {
        return new ResourceLoader();
    }
}
