// Stand-in for xUtils3, which no registry serves.
package org.xutils.common.util;

import org.xutils.x;

public class DensityUtil {
    public static int dip2px(float dpValue) {
        return (int) (dpValue * x.app().getResources().getDisplayMetrics().density + 0.5f);
    }
}
