// Stand-in for the crop view library's load callback (no registry serves the library): told when
// CropImageView.startLoad has shown the image or could not read it.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
