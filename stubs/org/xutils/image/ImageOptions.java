// Stand-in for xUtils3, which no registry serves. Nothing here loads images: the builder takes the options.
package org.xutils.image;

import android.widget.ImageView;

public class ImageOptions {

    public static class Builder {
        public Builder setSize(int width, int height) {
            return this;
        }

        public Builder setRadius(int radius) {
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            return this;
        }

        public Builder setFailureDrawableId(int failureDrawableId) {
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions();
        }
    }
}
