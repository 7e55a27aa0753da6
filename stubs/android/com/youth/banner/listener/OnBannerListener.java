// Stand-in for the OnBannerListener interface of the com.youth.banner library, which no registry
// here serves: the callback a Banner calls when the image on show is clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** Called with the index of the image on show when the banner is clicked. */
    void OnBannerClick(int position);
}
